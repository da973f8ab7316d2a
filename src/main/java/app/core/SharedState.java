package app.core;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's crash handler: an uncaught exception is written to the crash log, then handed to the
 * handler that was installed before.
 */
public class SharedState implements Thread.UncaughtExceptionHandler {
    /**
     * Process-wide slot that starts as null; atomic so threads can swap it safely.
     */
    public static final AtomicReference sCurrent = new AtomicReference<>(null);

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        AppHelper.writeCrashReport(false, e);
        if (AppHelper.defaultCrashHandler != null) {
            AppHelper.defaultCrashHandler.uncaughtException(thread, e);
        }
    }
}
