/*
 * Routes the outcome of one task. A completed task is wrapped in a TaskRunnable and handed to the
 * executor, while the success, failure and cancellation callbacks write the result into the
 * pending task.
 */
package app.core;

import java.util.concurrent.Executor;

public final class TaskCallbacks implements TaskCompletionHandler, SuccessListener, FailureListener, Callback4 {
    public final Executor executor;
    public final TaskContinuation callbackTarget;
    public final PendingTask task;
    public final int mode;

    public TaskCallbacks(final Executor executor, final TaskContinuation target, final PendingTask task, final int mode) {
        this.mode = mode;
        this.executor = executor;
        this.callbackTarget = target;
        this.task = task;
    }

    @Override
    public final void onResult(final TaskBase completed) {
        // Mode 0 wraps the completion with code 6 and any other mode with code 7; it runs on the
        // executor, not on the calling thread.
        switch (mode) {
            case 0:
                this.executor.execute(new TaskRunnable(this, completed, 6));
                return;
            default:
                this.executor.execute(new TaskRunnable(this, completed, 7));
        }
    }

    @Override
    public final void run() {
        task.setCancelled();
    }

    @Override
    public final void onFailure(Exception e) {
        task.setFailure(e);
    }

    @Override
    public final void onSuccess(Object o) {
        task.setResult(o);
    }

}
