package app.core;

/**
 * A thread running runThread(). Each subclass calls start() at the end of its constructor (an
 * anonymous one after its creation), so its fields are set before runThread begins.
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
    }

}
