package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ccc71.nm.R;

import java.util.ArrayList;
import java.util.Date;

import lib3c.lib3c_root;
import lib3c.ui.progress.lib3c_progress_service;
import lib3c.ui.progress.lib3c_ui_progress;
import lib3c.ui.progress.lib3c_ui_progress_service;

/**
 * Runs a long operation on a worker thread while a progress entry reports its state.
 * Use this class to put the background action in a worker thread, and the postExecute action in the UI
 * thread.
 *
 */
public abstract class ProgressTask extends BackgroundTask4<Void, Object, Void> implements Marker4 {

    public final Context context;
    public final Activity activity;
    public final String title;
    public final int icon;
    public final lib3c_ui_progress_service progressService;
    public final boolean indeterminate;
    public final boolean cancellable;
    public Object result;
    public boolean resultReady;
    public String message;
    public String subMessage;
    public int progressValue;
    public int progressMax;
    public int subValue;
    public int subMax;
    public int extraFlag = 1;
    public int notificationId = 0;
    public final boolean waitForActivity;
    public final int type;

    /**
     * Instantiates a new ProgressTask with a determinate, cancellable progress
     *
     * @param context an <code>Activity</code> value
     * @param title   string title
     * @param icon    a ResId icon
     */
    public ProgressTask(Activity context, String title, int icon) {
        this(context, title, icon, false, true);
    }

    /**
     * Instantiates a new ProgressTask with a non-cancellable progress
     *
     * @param context           a <code>Context</code> value
     * @param title             a resource id to use for the progress title
     * @param icon              a ResId icon
     * @param isIndeterminate   should the progress be indeterminate
     */
    public ProgressTask(Object context, int title, int icon, boolean isIndeterminate) {
        this(context, ((Context)context).getString(title), icon, isIndeterminate, false);
    }

    /**
     * Instantiates a new ProgressTask with a custom progress indicator
     *
     * @param context           an <code>Activity</code>, a <code>Fragment</code> or a <code>Context</code>
     * @param title             a string value to use for the progress title
     * @param icon              a ResId icon, 0 for none
     * @param indeterminate     a boolean value specifying if the progress should be indeterminate
     * @param cancellable       a boolean value specifying if the user can cancel the operation
     */
    public ProgressTask(Object context, String title,
                          int icon, boolean indeterminate, boolean cancellable) {
        type = 1;
        this.indeterminate = indeterminate;
        this.cancellable = cancellable;
        if (context instanceof Activity) {
            activity = (Activity) context;
            this.context = (Context) context;
        }
        else if (context instanceof Fragment) {
            FragmentActivity activity = ((Fragment)context).getActivity();
            this.activity = activity;
            if (activity != null)
                this.context = activity.getApplicationContext();
            else
                this.context = ((Fragment)context).getContext();
        }
        else {
            activity = null;
            this.context = (Context) context;
        }
        // reading a static field makes sure lib3c_root is initialized
        String rootShell = lib3c_root.rootShell;
        waitForActivity = true;

        progressService = new lib3c_ui_progress_service();

        this.title = title;
        if (icon == 0) {
            this.icon = R.drawable.empty;
        }
        else {
            this.icon = icon;
        }
    }

    /**
     * Registers the progress entry and opens the progress screen when an activity is known
     * onPreExecute runs on the UI thread
     */
    @Override
    public final void onPreExecute() {
        Context ctx = activity != null ? activity : context;
        boolean showUi = activity != null;
        ArrayList entries = lib3c_progress_service.activeProgress;
        int hashCode;
        synchronized (entries) {
            ProgressInfo entry = new ProgressInfo();
            entries.add(0, entry);
            entry.future = this;
            entry.message = message;
            entry.message2 = subMessage;
            entry.title = title;
            entry.icon = icon;
            entry.cancellable = cancellable;
            entry.indeterminate = indeterminate;
            entry.progress = 0;
            entry.bound = showUi;
            entry.startTime = new Date();
            AppHelper.startServiceSafe(ctx, new Intent(ctx.getApplicationContext(), lib3c_ui_progress_service.class));
            if (entry.bound) {
                Intent intent = new Intent(ctx, lib3c_ui_progress.class);
                if (!(ctx instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("ccc71.progress.cancellable", cancellable);
                intent.putExtra("ccc71.progress.icon", icon);
                intent.putExtra(Intent.EXTRA_TITLE, title);
                intent.putExtra("ccc71.progress.msg", message);
                intent.putExtra("ccc71.progress.msg2", subMessage);
                intent.putExtra("ccc71.progress.ui", true);
                intent.putExtra("ccc71.progress.indeterminate", indeterminate);
                ctx.startActivity(intent);
            }
            hashCode = entry.hashCode();
        }
        notificationId = hashCode;

        super.onPreExecute();
    }

    /**
     * Update notification to new status
     */
    public final void updateNotification() {
        if (notificationId != 0) {
            ArrayList entries = lib3c_progress_service.activeProgress;
            synchronized (entries) {
                int size = entries.size();
                for (int index = 0; index < size; index++) {
                    ProgressInfo entry = (ProgressInfo) entries.get(index);
                    if (entry.hashCode() != notificationId) {
                        continue;
                    }
                    entry.progress1 = progressValue;
                    entry.max1 = progressMax;
                    entry.type2 = extraFlag;
                    entry.progress2 = subValue;
                    entry.max2 = subMax;
                    entry.type1 = type;
                    if (entry.bound) {
                        entry.message = message;
                        entry.message2 = subMessage;
                        entry.icon = icon;
                        if (title != null) {
                            entry.title = title;
                        }
                        lib3c_progress_service.sendProgress(entry);
                    }
                    int percent = 100;
                    if (subMax > 1) {
                        percent = (int) (subValue * 100L / subMax);
                    }
                    else if (progressMax != 0) {
                        percent = (int) (progressValue * 100L / progressMax);
                    }
                    // nothing changed, the notification stays as it is
                    if (entry.progress == percent
                            && (entry.title == null || entry.title.equals(title))
                            && (entry.message == null || entry.message.equals(message))
                            && (entry.message2 == null || entry.message2.equals(subMessage))
                            && entry.icon == icon) {
                        return;
                    }
                    entry.message = message;
                    entry.message2 = subMessage;
                    entry.icon = icon;
                    entry.progress = percent;
                    if (title != null) {
                        entry.title = title;
                    }
                    AppHelper.startServiceSafe(context, new Intent(context.getApplicationContext(), lib3c_ui_progress_service.class));
                    break;
                }
            }
        }
    }

    /**
     * This runs on the worker thread, and does the long-running work
     */
    @Override
    public final Void doInBackground(Void... params) {
        // keep the CPU running during the work when the permission is granted
        PowerManager.WakeLock wakeLock = null;
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
            PowerManager powerManager = (PowerManager) context.getSystemService(android.content.Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "3c:tasks");
            wakeLock.acquire();
        }
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        try {
            doWork();
        }
        catch (Throwable ex) {
            AppHelper.writeCrashReport(true, ex);
        }

        if (wakeLock != null) wakeLock.release();
        return null;
    }

    /**
     * This does the long-running work. The calling thread is the background thread.
     */
    public abstract void doWork();
    
    // Methods for use in doWork

    /**
     * Asks the UI for a confirmation and waits until a result is set
     * @param param   the parameters of the confirmation request
     * @return result of the confirmation
     */
    public final Object waitForResult(FileNode param) {
        resultReady = false;

        if (waitForActivity) {
            int max = 10;
            // wait for an active dialog
            while (lib3c_ui_progress.activeInstances.isEmpty() && max-- > 0) {
                SystemClock.sleep(50);
            }
        }

        super.publishProgress(3, param);

        while (!resultReady) SystemClock.sleep(100);

        return result;
    }

    public void onConfirmationRequested(Activity activity, Object param) {
        setResult(null);
    }

    /**
     * Update the progress, to be called from doWork method: the values are applied
     * on the UI thread
     *
     * @param max      a <code>int<code> the max progress value
     * @param value    a <code>int<code> the current progress value
     * @param message2 a <code>String<code> the progress message, null to keep the current one
     */
    public final void updateProgress(int max, int value, String message2) {
        super.publishProgress(1, max, value, message2);
    }

    /**
     * Update the sub progress, to be called from doWork method: the values are applied
     * on the UI thread
     *
     * @param max    a <code>int<code> the max sub progress value
     * @param value  a <code>int<code> the current sub progress value
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public final void updateSubProgress(int max, int value) {
        super.publishProgress(2, max, value, null);
    }

    /**
     * This method runs on the UI thread, after publishProgress is invoked,
     * and applies progress updates and confirmation requests
     */
    @Override
    public final void onProgressUpdate(Object... values) {
        if (values[0] instanceof Integer) {
            int what = (Integer) values[0];
            Object param;
            switch (what) {
                case 0:
                    Object[] params = (Object[]) values[1];
                    break;
                case 1:
                    progressMax = (Integer) values[1];
                    progressValue = (Integer) values[2];
                    param = values[3];
                    if (param != null)
                        message = (String) param;
                    updateNotification();
                    break;
                case 2:
                    subMax = (Integer) values[1];
                    subValue = (Integer) values[2];
                    param = values[3];
                    if (param != null)
                        subMessage = (String) param;
                    updateNotification();
                    break;
                case 3:
                    if (waitForActivity && !lib3c_ui_progress.activeInstances.isEmpty()) {
                        onConfirmationRequested((Activity) lib3c_ui_progress.activeInstances.get(0), values[1]);
                    }
                    else {
                        Log.w("3c.ui.progress", "Confirmation message should not be asked from background services: " + waitForActivity + " / " + lib3c_ui_progress.activeInstances.size());
                        setResult(null);
                    }
                    if (isCancelled() && notificationId != 0) {
                        progressService.removeProgress(context, notificationId);
                        notificationId = 0;
                    }
                    break;
            }
        }
    }

    @Override
    public final void publishProgress(Object... values) {
        Log.w("3c.ui.progress", "Should not use publishProgress from here!", new Exception());
        super.publishProgress(values);
    }

    /**
     * This method runs on the UI thread, after cancel is invoked
     */
    @Override
    public void onCancelled() {
        if (notificationId != 0) {
            progressService.removeProgress(context, notificationId);
            notificationId = -1;
        }
    }

    /**
     * Runs on the UI thread after doInBackground
     */
    @Override
    public void onPostExecute(Void value) {
        if (notificationId != 0) {
            progressService.removeProgress(context, notificationId);
            notificationId = 0;
        }
    }

    /**
     * Sets result
     * @param result object for results
     */
    public final void setResult(FileHandle result) {
        this.result = result;
        resultReady = true;
    }
}
