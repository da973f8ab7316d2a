package app.core;

public final class TaskRunnable2 implements Runnable{
	public final int taskId;
	public final Object target;

    public TaskRunnable2(Object target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }

	@Override
	public final void run(){
		// taskId selects both the action and the type that target is cast to; a mismatched pair
		// throws ClassCastException.
		switch(taskId){
			// Ids 0-7 served library internals that are left out of the build (README).
			default: {
				final AppDialog appDialog = (AppDialog)target;
				if (AppDialog.getContentView(appDialog) != null) {
					AppDialog.getContentView(appDialog).requestApplyInsets();
					AppDialog.getContentView(appDialog).requestLayout();
				}
				return;
			}
		}
    }
}
