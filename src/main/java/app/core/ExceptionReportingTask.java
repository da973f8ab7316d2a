/*
 * Runnable that calls the abstract doWork and, if it throws an Exception, hands it to the
 * TaskCompletionSource given at construction; with the no-argument constructor the exception is
 * dropped.
 */
package app.core;

public abstract class ExceptionReportingTask implements Runnable {
    public final TaskCompletionSource completionSource;

    public ExceptionReportingTask(TaskCompletionSource completionSource) {
        this.completionSource = completionSource;
    }

    public ExceptionReportingTask() {
        this.completionSource = null;
    }

    public abstract void doWork();

    @Override
    public final void run() {
        try {
            doWork();
        } catch (Exception e) {
            TaskCompletionSource completionSource = this.completionSource;
            if (completionSource != null) {
                completionSource.setException(e);
            }
        }
    }
}
