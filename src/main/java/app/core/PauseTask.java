/*
 * Runs one background job on its own thread; the mode picks the job, and the payload's type must
 * match that mode. Both constructors store the fields and then call start(), so runThread reads
 * them on the new thread. Mode 0 prepares the application: language, crash file and handler, theme
 * and shortcut service. Modes 1 to 3 close a database helper or refresh notification state, and
 * mode 4 copies logcat output into a debug file. Any other mode shows or removes the shortcut
 * service's ongoing notification.
 */
package app.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import ccc71.nm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lib3c.application.lib3c_application;
import lib3c.lib3c_root;
import lib3c.notifications.activities.lib3c_notification_packs;
import lib3c.notifications.fragments.lib3c_notification_fragment;
import lib3c.notifications.lib3c_notification_receiver;
import lib3c.ui.settings.fragments.lib3c_help_fragment;
import lib3c.ui.settings.lib3c_shortcut_service;

public final class PauseTask extends BackgroundThread {
    public final int mode;
    public final Object payload;

    /**
     * The caller must pair the payload with the mode whose cast accepts it; for example, mode 1
     * needs a CachedDatabaseHelper. A mismatched pair fails with ClassCastException on the worker
     * thread.
     */
    public PauseTask(Object payload, int mode) {
        super();
        this.mode = mode;
        this.payload = payload;
        // start() comes last so both final fields are assigned before runThread can run.
        start();
    }

    /**
     * Startup form used for the application itself; it always selects mode 0 and passes its own
     * fixed arguments to the BackgroundThread constructor.
     */
    public PauseTask(lib3c_application application) {
        super(10, null);
        this.mode = 0;
        this.payload = application;
        start();
    }

    @Override
    public final void runThread() {
        int mode = this.mode;
        // Declared outside the switch so the finally block in mode 4 can close it; every other
        // mode leaves it null.
        FileOutputStream errorLog = null;
        final Object payload = this.payload;
        switch (mode) {
            case 0:
                {
                    lib3c_application application = (lib3c_application) payload;
                    Context applicationContext = application.getApplicationContext();
                    // getApplicationContext() may return null, so the application object itself is
                    // used as the context instead.
                    if (applicationContext == null) {
                        applicationContext = application;
                    }
                    application.language = AppHelper.loadLanguage(applicationContext, application.getResources().getConfiguration());
                    String dataDirectory = AppHelper.getDataDirectory(applicationContext);
                    // The crash file path is the data directory string joined directly to
                    // support/crash_reports.txt. It is published through AppHelper.logFilePath.
                    String crashFilePath = dataDirectory + "support/crash_reports.txt";
                    AppHelper.logFilePath = crashFilePath;
                    try {
                        // Creates the missing parent directories. A failed mkdirs, or any
                        // exception here, is only logged, so startup carries on.
                        File parentFile = new File(crashFilePath).getParentFile();
                        if (!parentFile.exists()) {
                            if (!parentFile.mkdirs()) {
                                Log.e("3c.lib", "Failed to create directory structure for crash file");
                            }
                        }
                    } catch (Throwable error) {
                        Log.e("3c.lib", "Failed to create path to crash file", error);
                    }
                    // sharedState acts as an installed-once flag. The current default handler is
                    // saved first, then SharedState replaces it, and a later mode 0 run skips this
                    // block.
                    if (AppHelper.sharedState == null) {
                        Log.w("3c.lib", "Loading exception handler onto file " + AppHelper.logFilePath);
                        AppHelper.defaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
                        try {
                            // Looks up the running package's version name; if the package is not
                            // found, logAppName becomes undefined.
                            AppHelper.logAppName = lib3c_root.l().getPackageManager().getPackageInfo(lib3c_root.l().getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e2) {
                            AppHelper.logAppName = "undefined";
                        }
                        AppHelper.sharedState = new SharedState();
                        Thread.setDefaultUncaughtExceptionHandler(AppHelper.sharedState);
                    }
                    String shell = lib3c_root.lastRootOutput;
                    UiHelper.loadShortcuts(applicationContext);
                    // The same theme id goes to the application, to its application context when
                    // that is a different object, to its base context and to lib3c_root.l(). This
                    // way all of them style views alike.
                    int theme = UiHelper.getAppTheme();
                    application.setTheme(theme);
                    if (applicationContext != application) {
                        applicationContext.setTheme(theme);
                    }
                    application.getBaseContext().setTheme(theme);
                    lib3c_root.l().setTheme(theme);
                    // A value other than -1 means a notification shortcut is configured, so the
                    // shortcut service is started. The default branch of this switch handles that
                    // service's notification when it is given as payload.
                    if (AppHelper.getNotificationShortcut(applicationContext) != -1) {
                        Intent intent = new Intent(applicationContext, lib3c_shortcut_service.class);
                        AppHelper.startServiceSafe(applicationContext, intent);
                    }
                    // The language loaded at the top of this case is applied last, after the
                    // theme.
                    application.applyLanguage();
                    break;
                }
            // Closes the database helper on this worker thread.
            case 1:
                ((CachedDatabaseHelper) payload).close();
                break;
            // Modes 2 and 3 run the same receiver update, taking the activity directly from the
            // packs screen or from the fragment.
            case 2:
                new lib3c_notification_receiver().updateState((lib3c_notification_packs) payload);
                break;
            case 3:
                new lib3c_notification_receiver().updateState(((lib3c_notification_fragment) payload).getActivity());
                break;
            case 4:
                {
                    // The debug file is the data directory plus /support/debug.txt.
                    // FileOutputStream opens it without append, so an earlier file is overwritten.
                    String debugPath = AppHelper.getDataDirectory(((lib3c_help_fragment) payload).getActivity()) + "/support/debug.txt";
                    InputStream input = null;
                    try {
                        // A first logcat call with -P and this process id runs to completion
                        // before the streaming logcat starts.
                        CommonUtils.execProcess(AppHelper.findInPath("logcat") + " -P '" + android.os.Process.myPid() + "'").waitForProcess();
                        // The streaming process is kept in DrawableUtils.debugProcess, so it can
                        // be reached outside this thread and is named in the error log. Its output
                        // stream is what gets copied here.
                        input = (InputStream) (DrawableUtils.debugProcess = CommonUtils.execProcess(AppHelper.findInPath("logcat") + " -v time")).stream;
                        errorLog = new FileOutputStream(debugPath);
                        byte[] buffer = new byte[1024];
                        // Copies in 1024-byte chunks until read returns a negative count at end of
                        // stream. The thread blocks for as long as the process keeps its output
                        // open.
                        while (true) {
                            int len = input.read(buffer);
                            if (len < 0) {
                                break;
                            }
                            errorLog.write(buffer, 0, len);
                        }
                        input.close();
                    } catch (IOException exception) {
                        Log.e("3c.ui", "Failed to start debug process " + DrawableUtils.debugProcess, exception);
                    } finally {
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException exception) {
                                // ignored
                            }
                        }
                        if (errorLog != null) {
                            try {
                                errorLog.close();
                            } catch (IOException exception) {
                                // ignored
                            }
                        }
                    }
                    break;
                }
            default:
                // The payload is treated as the shortcut service, and its foreground notification
                // is brought in line with the configured shortcut.
                lib3c_shortcut_service service = (lib3c_shortcut_service) payload;
                int oldId = lib3c_shortcut_service.lastState;
                service.getClass();
                int hookTime = AppHelper.getNotificationShortcut(service);
                // -1 means no notification shortcut is set. Any notification left from an earlier
                // run, whose id is kept in lastState, is removed, and the service stops itself.
                if (hookTime == -1) {
                    if (lib3c_shortcut_service.lastState != -1) {
                        service.stopForeground(true);
                        int newState = lib3c_shortcut_service.lastState;
                        NotificationManager notificationManager = (NotificationManager) service.getSystemService("notification");
                        if (notificationManager != null) {
                            notificationManager.cancel(newState);
                        }
                    }
                    service.stopSelf();
                } else {
                    UiHelper.loadShortcuts(service);
                    SettingsItem item = UiHelper.findShortcutById(hookTime);
                    boolean silent = false;
                    // The hidden-notification preference is read only below SDK 26. From 26 on,
                    // silent stays false and hiding depends only on the icon sign below.
                    if (!AppHelper.isSdkAtLeast(26)) {
                        silent = AppHelper.getPreferences().getBoolean(service.getString(R.string.PREFSKEY_NOTIF_HIDDEN), false);
                    }
                    // A notification from an earlier run is cancelled under the id stored in
                    // lastState before a new one is posted.
                    if (lib3c_shortcut_service.lastState != -1) {
                        Log.d("3c.ui", "Removing old shortcut notification");
                        service.stopForeground(true);
                        int newState = lib3c_shortcut_service.lastState;
                        NotificationManager notificationManager = (NotificationManager) service.getSystemService("notification");
                        if (notificationManager != null) {
                            notificationManager.cancel(newState);
                        }
                    }
                    // The icon is minVersion, or resourceId when minVersion is 0, and it is
                    // negated when silent. Example: minVersion 0, resourceId 5 and silent true
                    // give -5, so isColor is true, the icon becomes 5 and priority is forced to
                    // -2. A stored value that is already negative also yields isColor, for
                    // instance minVersion -7 when not silent.
                    int iconResName = item.minVersion;
                    if (iconResName != 0) {
                        int i = silent ? -iconResName : iconResName;
                        iconResName = i;
                    } else {
                        int i = item.resourceId;
                        if (silent) {
                            i = -i;
                        }
                        iconResName = i;
                    }
                    String subText;
                    // Below SDK 24 the app name is used as the content and big text; from 24 on
                    // that text is null and no content text is set.
                    if (Build.VERSION.SDK_INT >= 24) {
                        subText = null;
                    } else {
                        subText = service.getString(R.string.app_name);
                    }
                    String title = item.title;
                    int priority = silent ? -2 : 0;
                    boolean isColor = iconResName < 0;
                    if (isColor) {
                        iconResName = -iconResName;
                    }
                    // An icon of 0 after the sign is removed falls back to a fixed drawable id.
                    int icon = iconResName == 0 ? 2131231584 : iconResName;
                    int color = AppHelper.getUsageColor();
                    // In a dark theme the mask keeps the alpha and only the top bit of each colour
                    // channel; for example, 0xFF3399CC becomes 0xFF008080.
                    if (!AppHelper.isLightTheme()) {
                        color &= ~0x7f7f7f;
                    }
                    NotificationCompat.Builder builder = new NotificationCompat.Builder((Context)service);
                    builder.setAutoCancel(false);
                    builder.setOngoing(true);
                    builder.setOnlyAlertOnce(true);
                    if (isColor) {
                        priority = -2;
                    }
                    builder.setPriority(priority);
                    builder.setSmallIcon(icon);
                    builder.setColor(color);
                    // The content intent opens the shortcut looked up again by item.id, using
                    // request code 1.
                    PendingIntent activity = PendingIntent.getActivity((Context)service, 1, UiHelper.createShortcutIntent((Context)service, UiHelper.findShortcutById(item.id)), 201326592);
                    builder.setContentIntent(activity);
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(subText);
                    builder.setStyle((NotificationCompat.Style)bigTextStyle);
                    if (title != null) {
                        builder.setContentTitle(title);
                    }
                    if (subText != null) {
                        builder.setContentText(subText);
                    }
                    if (!isColor) {
                        builder.setWhen(System.currentTimeMillis());
                        Bitmap bitmap = null;
                        builder.setLargeIcon(bitmap);
                    }
                    builder.setWhen(0);
                    builder.setShowWhen(false);
                    // The channel is general only for a notification that is neither priority -2
                    // nor isColor; otherwise it is hidden. On SDK 26 and above the channel is
                    // created first, then used as both channel and group.
                    String id2 = priority != -2 && !isColor ? "general" : "hidden";
                    if (Build.VERSION.SDK_INT >= 26) {
                        NotificationManager notificationManager = (NotificationManager) service.getSystemService("notification");
                        if (notificationManager != null) {
                            NotificationChannels.createChannel(service, notificationManager, id2);
                        }
                        builder.setChannelId(id2);
                        builder.setGroup(id2);
                    }
                    Notification notification = builder.build();
                    try {
                        // lastState is set to 10101 before startForeground, so a later run cancels
                        // that id even if startForeground throws; any exception here is ignored.
                        // On SDK 34 and above, the three-argument form also passes a foreground
                        // service type.
                        if (AppHelper.isSdkAtLeast(24)) {
                            ServiceCompat.stopForeground(service, 2);
                        }
                        if (AppHelper.isSdkAtLeast(34)) {
                            lib3c_shortcut_service.lastState = 10101;
                            service.startForeground(10101, notification, 1073741824);
                        } else {
                            lib3c_shortcut_service.lastState = 10101;
                            service.startForeground(10101, notification);
                        }
                    } catch (Exception exception) {
                        // ignored
                    }
                }
                break;
        }
    }
}
