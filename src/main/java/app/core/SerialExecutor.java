/*
 * Runs submitted Runnables one at a time on BackgroundTask4's default executor. Each command is
 * queued wrapped in a DelayedCallback that keeps a reference to this executor. runNext hands the
 * head of the queue to the real executor, and active marks that a task is in flight. Both methods
 * share the same lock.
 */
package app.core;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class SerialExecutor implements Executor {
    public final ArrayList tasks = new ArrayList();
    public Runnable active;

    @Override
    public final synchronized void execute(final Runnable command) {
        this.tasks.add(new DelayedCallback(9, this, command));
        // A new task starts only when nothing is active; otherwise it waits in tasks.
        if (this.active == null) {
            runNext();
        }
    }

    public final synchronized void runNext() {
        if (!this.tasks.isEmpty()) {
            this.active = (Runnable) this.tasks.remove(0);
            try {
                BackgroundTask4.getDefaultExecutor().execute(this.active);
            } catch (RejectedExecutionException e) {
                AppHelper.writeCrashReport(true, e);
                // On rejection the task is dropped and active is cleared. Any tasks still queued
                // stay put until the next execute call starts runNext again.
                this.active = null;
            }
        } else {
            this.active = null;
        }
    }
}
