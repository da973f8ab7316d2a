/*
 * Thread factory that names each thread with a counter per factory starting at 1, using the
 * lib3c_task prefix for kind 0 and lib3c_ui_task for any other kind.
 */
package app.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory2 implements ThreadFactory {
    /**
     * Atomic so that threads created at the same time still get distinct numbers: #1, then #2, and
     * so on.
     */
    public final AtomicInteger threadCounter;
    public final int kind;

    public NamedThreadFactory2(final int i) {
        this.kind = i;
        switch (i) {
            default:
                threadCounter = new AtomicInteger(1);
                break;
            case 1:
                threadCounter = new AtomicInteger(1);
                break;
        }
    }

    @Override
    public final Thread newThread(Runnable r) {
        switch (kind) {
            case 0:
                return new Thread(r, "lib3c_task #" + threadCounter.getAndIncrement());
            default:
                return new Thread(r, "lib3c_ui_task #" + threadCounter.getAndIncrement());
        }
    }
}
