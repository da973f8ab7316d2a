/*
 * Keeps one long counter that tracks two kinds of use at once. acquire(true) and release move it
 * in steps of 2^32, while acquire(false) adds 1 and sets shutdownRequested. shutdown runs when a
 * release brings the counter to zero or below with shutdownRequested set. runNextTask takes one
 * queued task at a time from queue.
 */
package app.core;

public abstract class ParallelDispatcher extends TaskDispatcher {
    public long activeTasks;
    public boolean shutdownRequested;
    public TaskQueue queue;

    public abstract Thread getWorkerThread();

    public abstract void shutdown();

    public final void release() {
        // E.g. one acquire(true) gives 4294967296, and the matching release returns the counter to
        // 0, which calls shutdown only if shutdownRequested is set.
        long j = this.activeTasks - 4294967296L;
        this.activeTasks = j;
        if (j <= 0 && this.shutdownRequested) {
            shutdown();
        }
    }

    public final void acquire(boolean z) {
        this.activeTasks = (z ? 4294967296L : 1L) + this.activeTasks;
        if (!z) {
            this.shutdownRequested = true;
        }
    }

    public final boolean runNextTask() {
        TaskQueue taskQueue = this.queue;
        if (taskQueue == null) {
            return false;
        }
        // A missing or empty queue makes this return false, signalling that nothing ran.
        QueuedTask removeFirst = (QueuedTask) (taskQueue.isEmpty() ? null : taskQueue.removeFirst());
        if (removeFirst == null) {
            return false;
        }
        removeFirst.run();
        return true;
    }

    @Override
    public final TaskDispatcher limitedParallelism(int i) {
        // Only validates the requested parallelism and returns this same dispatcher.
        DrawableUtils.checkParallelism(i);
        return this;
    }
}
