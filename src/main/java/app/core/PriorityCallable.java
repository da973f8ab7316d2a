/*
 * Runs a BackgroundTask4 on the calling thread at a chosen priority and posts its result.
 */
package app.core;

import android.os.Process;

public final class PriorityCallable extends ArgumentsCallable {
    public final int priority;
    public final BackgroundTask4 task;

    public PriorityCallable(BackgroundTask4 task, int priority) {
        this.task = task;
        this.priority = priority;
    }

    @Override
    public final Object call() {
        // The started flag is set before any work, so the task counts as started even if it
        // throws.
        BackgroundTask4.getStartedFlag(task).set(true);
        try {
            Process.setThreadPriority(priority);
            Object result = task.doInBackground(args);
            // Priority drops back to background before posting; if doInBackground throws, a crash
            // report is written, null is returned and postResult is never called.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            task.postResult(result);
            return result;
        } catch (Throwable e) {
            AppHelper.writeCrashReport(true, e);
            return null;
        }
    }
}
