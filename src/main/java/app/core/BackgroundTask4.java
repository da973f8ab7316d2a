package app.core;

import android.os.Looper;
import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AsyncTask-like base: doInBackground runs on a worker thread, onPreExecute, onProgressUpdate and
 * onPostExecute run on the main looper. execute() runs the tasks one after another, executeParallel()
 * and executeUI() on the shared pool; executeUI() runs at the normal (foreground) priority.
 */
public abstract class BackgroundTask4<Params, Progress, Result> {

    private static ThreadPoolExecutor defaultExecutor;
    private static ThreadPoolExecutor uiExecutor;
    private static SerialExecutor serialExecutor;
    private static AsyncResultHandler handler;

    private final AtomicBoolean started = new AtomicBoolean();
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final int priorityOffset;
    private volatile TaskStatus status = TaskStatus.PENDING;
    private PriorityCallable callable;
    private FutureTask future;

    public BackgroundTask4() {
        this(0);
    }

    /**
     * @param priorityOffset added to the worker thread's priority (negative runs it more favourably)
     */
    public BackgroundTask4(int priorityOffset) {
        this.priorityOffset = priorityOffset;
    }

    private static ThreadPoolExecutor newPool(int kind) {
        int threads = Math.max(4, Runtime.getRuntime().availableProcessors() * 2);
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory2(kind));
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /** The pool of background tasks ("lib3c_task #n"). */
    public static synchronized Executor getDefaultExecutor() {
        if (defaultExecutor == null) {
            defaultExecutor = newPool(0);
        }
        return defaultExecutor;
    }

    /** The pool of tasks a screen waits for ("lib3c_ui_task #n"). */
    private static synchronized Executor getUiExecutor() {
        if (uiExecutor == null) {
            uiExecutor = newPool(1);
        }
        return uiExecutor;
    }

    private static synchronized SerialExecutor getSerialExecutor() {
        if (serialExecutor == null) {
            serialExecutor = new SerialExecutor();
        }
        return serialExecutor;
    }

    private static synchronized AsyncResultHandler getHandler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new AsyncResultHandler(Looper.getMainLooper());
        }
        return handler;
    }

    static AtomicBoolean getStartedFlag(BackgroundTask4 task) {
        return task.started;
    }

    /** Delivers the result on the main looper: onPostExecute, or onCancelled when cancelled. */
    static void finish(BackgroundTask4 task, Object result) {
        try {
            if (!task.isCancelled()) {
                task.onPostExecute(result);
            } else {
                task.onCancelled();
            }
        } finally {
            task.status = TaskStatus.FINISHED;
        }
    }

    public final TaskStatus getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        if (future != null) {
            return future.cancel(mayInterruptIfRunning);
        }
        status = TaskStatus.FINISHED;
        return true;
    }

    @SafeVarargs
    public final BackgroundTask4<Params, Progress, Result> execute(Params... params) {
        return start(getSerialExecutor(), Process.THREAD_PRIORITY_BACKGROUND, params);
    }

    @SafeVarargs
    public final BackgroundTask4<Params, Progress, Result> executeParallel(Params... params) {
        return start(getDefaultExecutor(), Process.THREAD_PRIORITY_BACKGROUND, params);
    }

    @SafeVarargs
    public final BackgroundTask4<Params, Progress, Result> executeUI(Params... params) {
        return start(getUiExecutor(), Process.THREAD_PRIORITY_DEFAULT, params);
    }

    private BackgroundTask4<Params, Progress, Result> start(Executor executor, int priority, Object[] params) {
        if (status != TaskStatus.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + (status == TaskStatus.RUNNING ? "already running" : "finished"));
        }
        status = TaskStatus.RUNNING;
        onPreExecute();
        callable = new PriorityCallable(this, priority + priorityOffset);
        // a raw call without arguments gets an Object[]; the tasks read it as Void[]
        callable.args = params != null && params.length == 0 ? new Void[0] : params;
        future = new FutureTask(callable) {
            @Override
            protected void done() {
                // A task cancelled before it started never calls postResult: finish it here.
                if (!started.get()) {
                    postResult(null);
                }
            }
        };
        executor.execute(future);
        return this;
    }

    final void postResult(Object result) {
        getHandler().obtainMessage(1, new TaskMessage(this, result)).sendToTarget();
    }

    @SuppressWarnings("unchecked")
    public void publishProgress(Progress... values) {
        if (!isCancelled()) {
            getHandler().obtainMessage(2, new TaskMessage(this, (Object[]) values)).sendToTarget();
        }
    }

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    @SuppressWarnings("unchecked")
    public void onProgressUpdate(Progress... values) {
    }

    public void onPostExecute(Result result) {
    }

    public void onCancelled() {
    }
}
