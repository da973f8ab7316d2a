/*
 * Lets a producer complete a TaskImpl once, with either a result or an exception. setException and
 * trySetResult take the task lock, mark it done with the value, then notify listeners; a later
 * attempt through either method returns false and changes nothing.
 */
package app.core;

public final class TaskCompletionSource {
    public final TaskImpl completionState = new TaskImpl();

    /**
     * Delegates to TaskImpl.setResult and, unlike trySetResult, returns no flag telling whether
     * this call completed the task.
     */
    public final void setResult(Object obj) {
        TaskImpl task = this.completionState;
        task.setResult(obj);
    }

    public final boolean setException(Exception exc) {
        TaskImpl task = this.completionState;
        // A null exception is rejected before the lock is taken.
        CommonUtils.checkNotNullMessage(exc, "Exception must not be null");
        synchronized (task.lock) {
            if (task.done) {
                return false;
            }
            task.done = true;
            task.exception = exc;
        }
        // listeners are notified outside the lock
        task.notifier.dispatch(task);
        return true;
    }

    public final boolean trySetResult(Object obj) {
        TaskImpl task = this.completionState;
        synchronized (task.lock) {
            if (task.done) {
                return false;
            }
            task.done = true;
            task.result = obj;
        }
        task.notifier.dispatch(task);
        return true;
    }
}
