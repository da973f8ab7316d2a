package lib3c.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import app.core.AppHelper;
import app.core.AlarmScheduler;

import lib3c.lib3c_root;

/**
 * Service that restarts itself while its paired receiver reports it is required, and stops itself
 * once it is not.
 */
abstract public class permanent_service extends Service {

    // The method to stop the service
    public abstract void stopService();

    // The method to start the service
    public abstract void startService();

    abstract public Class getReceiverClass();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * @param intent  the Intent
     * @param flags   the flags
     * @param startId the service start id
     * @return service start parameter
     */
    @SuppressWarnings({"SameReturnValue", "unused"})
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Root and preferences are initialized first because isServiceRequired reads settings.
        lib3c_root.init(this);
        AppHelper.initPreferences(this);
        if (isServiceRequired()) {
            startService();

            // Don't let android kill us in low memory/other conditions
            // We'll want to relaunch if this happens
            return START_STICKY;
        }
        else {
            stopService();
        }
        // Only reached when not required: the service stops itself and the receiver updates its
        // component state to match.
        stopSelf();
        try {
            // Update receiver state and stop the service since we're not needed
            permanent_receiver receiver = (permanent_receiver) getReceiverClass().newInstance();
            receiver.updateState(this);
        } catch (Exception e) {
            Log.e("3c.services", "Failed to update service required state", e);
            AppHelper.writeLog("Failed to update service required state");
            AppHelper.writeCrashReport(true, e);
        }
        // We don't want to auto-restart since it's not needed
        return START_NOT_STICKY;
    }

    /**
     * Any failure creating the receiver or checking is logged and counted as not required.
     */
    public final boolean isServiceRequired() {
        try {
            permanent_receiver receiver = (permanent_receiver) getReceiverClass().newInstance();
            return receiver.isRequired(this);
        } catch (Exception e) {
            Log.e("3c.services", "Failed to check service required state", e);
            AppHelper.writeLog("Failed to check service required state");
            AppHelper.writeCrashReport(true, e);
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // recreate service if it gets stopped, when still required
        AppHelper.initPreferences(this);
        // Schedules a restart on every destroy, including self-stops; scheduleRestart checks
        // isServiceRequired again, so an unneeded service is not revived.
        scheduleRestart();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // This is called when the user swipes the app from recents - we can react here if we like
        super.onTaskRemoved(rootIntent);
        // Make sure we're scheduled to restart even if the service was killed
        scheduleRestart();
    }

    public final void scheduleRestart() {
        // Let's first check if we really want to restart or not
        if (isServiceRequired()) {
            // Request code 1 and an explicit intent for this class mean repeated calls replace the
            // same pending alarm rather than stacking new ones.
            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            PendingIntent alarmIntent = PendingIntent.getService(this, 1,
                    new Intent(this, getClass()), PendingIntent.FLAG_IMMUTABLE);
            try {
                // With the default 1 second, the alarm fires 1000 ms after now on the
                // elapsed-realtime clock.
                long delay = getRestartDelaySeconds()*1000L;
                if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.S)) {
                    // From Android 12, exact alarms need permission; without it an inexact alarm
                    // is scheduled.
                    if (alarmMgr.canScheduleExactAlarms())
                        AlarmScheduler.scheduleExactIdle(alarmMgr,
                                SystemClock.elapsedRealtime() + delay, alarmIntent);
                    else
                        AlarmScheduler.scheduleInexactIdle(alarmMgr,
                                SystemClock.elapsedRealtime() + delay, alarmIntent);
                }
                else if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.M)) {
                    //noinspection deprecation
                    AlarmScheduler.scheduleExactIdle(alarmMgr,
                            SystemClock.elapsedRealtime() + delay, alarmIntent);
                }
                else {
                    //noinspection deprecation
                    alarmMgr.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + delay, alarmIntent);
                }
            } catch (Exception e) {
                AppHelper.writeLog("Cannot reschedule needed service restart");
                AppHelper.writeCrashReport(true, e);
                Log.w("3c.services", "Cannot reschedule needed service restart.", e);
            }
        }
        else {
            // We're not needed, stop
            stopService();
        }
    }

    /**
     * Subclasses may override; the value is in seconds and converted to milliseconds by
     * scheduleRestart.
     */
    public int getRestartDelaySeconds() {
        return 1;
    }
}
