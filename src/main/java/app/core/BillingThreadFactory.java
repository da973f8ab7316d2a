/*
 * Thread factory that lets the JDK default factory create each thread and then renames it with a
 * shared counter, so threads are numbered 1, 2, 3 in creation order.
 */
package app.core;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingThreadFactory implements ThreadFactory {
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    public final AtomicInteger threadCounter = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = defaultFactory.newThread(runnable);
        // getAndIncrement is atomic, so threads created at the same time still get distinct
        // numbers.
        String name = "PlayBillingLibrary-" + this.threadCounter.getAndIncrement();
        thread.setName(name);
        return thread;
    }
}
