package app.core;

/**
 * Any result, true or false, ends the process.
 */
public final class ExitHandler implements ResultCallback6, CompletionListener {
    @Override // app.core.ResultCallback6
    public final void onResult(boolean z) {
        System.exit(0);
    }

    @Override // app.core.CompletionListener
    public final void onComplete(TaskResult result) {
        // The status is read and then discarded.
        int status = AppFlags.status;
    }
}
