package app.core;

import android.os.Process;

/** Lowest-priority thread that waits until it is interrupted. */
public final class PriorityWaitThread extends Thread {

    public PriorityWaitThread(ThreadGroup group, String name) {
        super(group, name);
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
        synchronized(this) {
            try {
                while (true) wait();
            } catch (InterruptedException e) {
                // interrupted: let the thread end
            }
        }
    }
}
