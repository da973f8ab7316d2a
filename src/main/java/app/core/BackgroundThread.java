package app.core;

/**
 * The thread starts from the constructor, so subclass fields are not yet set when runThread may
 * begin.
 */
public abstract class BackgroundThread extends Thread {

    protected Object user_data;

    public BackgroundThread() {
        this(Thread.MIN_PRIORITY, null);
    }

    @Override
    public void run() {
        try {
            runThread();
        } catch (Throwable ex) {
            // Any Throwable, errors included, goes to a crash report instead of killing the
            // process.
            AppHelper.writeCrashReport(true, ex);
        }
    }

    public abstract void runThread();

    public BackgroundThread(int priority, Object user_data) {
        this.user_data = user_data;
        setPriority(priority);
        start();
    }

}
