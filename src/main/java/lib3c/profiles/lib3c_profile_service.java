/*
 * Runs profile commands. Each start loads the native helper, takes a short wake lock, refreshes
 * the profile screen receiver through reflection and hands the intent to a ProfileTask on a
 * parallel executor. switchProfile is the static entry point: with force it applies a stored
 * profile, and without it it cancels the pending profile alarm and records the chosen profile.
 * Both paths load entries through WifiOffDbHelper and write the profile id and a cleared config to
 * preferences. Bits of PackEntry.nextRunTime act as flags: value 4 allows applying while plugged
 * in, and value 2 layers the base profile underneath.
 */
package lib3c.profiles;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import app.core.AppHelper;
import app.core.EmptyMarker;
import app.core.KernelProfile;
import app.core.PackEntry;
import app.core.PreferenceEditor;
import app.core.ProfileTask;
import app.core.UiHelper;
import app.core.WifiOffDbHelper;

import lib3c.lib3c_root;

public class lib3c_profile_service extends Service
{
    /**
     * Set once in onCreate, either to the reflectively built UI class or to a plain EmptyMarker,
     * so it is never null after onCreate.
     */
    public EmptyMarker appProfiles;

    @Override
    public final IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public final void onCreate()
    {
        super.onCreate();

        // Load the app profiles module
        try {
            // The class is loaded by name so the service still works when that UI class is absent.
            // Any failure, such as a missing class, no public no-arg constructor or a failed cast,
            // lands in the catch.
            appProfiles = (EmptyMarker) Class.forName("lib3c.ui.lib3c_app_profiles").newInstance();
        }
        catch (Exception e) {
            Log.e("3c.profiles", "Failed to get in-apps class", e);
            appProfiles = new EmptyMarker();
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
        // Get lib3c no matter what
        lib3c_root.ensureLoaded(this);

        // A null intent arrives when the system recreates this sticky service after killing it.
        // With nothing to run, the service stops and asks not to be restarted again.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // We need a wakelock, but that's only for starting, so keep it short
        PowerManager.WakeLock pwl = null;
        // The wake lock is optional. Without the permission pwl stays null and ProfileTask
        // receives null. The timed acquire releases itself after 5000 ms even if nothing releases
        // it.
        if (checkCallingOrSelfPermission(android.Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
            PowerManager mgr = (PowerManager) getSystemService(POWER_SERVICE);
            pwl = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "3c:profile");
            pwl.acquire(5000); // 5 seconds ought to be enough for anybody
        }

        intent.getIntExtra("ccc71.at.net.delay", -1);

        AppHelper.initPreferences(this);

        // Update the profile screen receiver state
        try {
            // updateState is called on a fresh instance with the application context. Any failure
            // is only logged, so the profile command below still runs.
            Class<?> cls = Class.forName("lib3c.ui.profiles.lib3c_profile_screen_receiver");
            java.lang.reflect.Method func = cls.getMethod("updateState", Context.class);
            Object obj = cls.newInstance();
            func.invoke(obj, getApplicationContext());
        }
        catch (Exception e) {
            Log.e("3c.profiles", "Failed to update profile screen receiver", e);
        }

        // And now, handle the profile command
        ProfileTask task = new ProfileTask(this, pwl);
        // The task receives the wake lock taken above and the start intent as its argument.
        task.executeParallel(intent);
        // Sticky, so after a kill the service is recreated with a null intent, which takes the
        // early exit above.
        return START_STICKY;
    }

    public final synchronized void updateSchedule(long flags, boolean screenOn) {
        // Returns early only when flags is 0 and screenOn differs from the actual screen state.
        // For example, flags 0 with screenOn true while the screen is off does nothing.
        if (flags == 0L && screenOn != UiHelper.isScreenActive(this)) {
            return;
        }
        appProfiles.getClass();
    }

    @SuppressWarnings("SameParameterValue")
    public static String switchProfile(lib3c_profile_service context, long id, boolean force, boolean wasOff) {
        String activeProfile = null;
        String result = "";
        if (force) {
            context.getClass();
            boolean isCurrent = id == AppHelper.getProfileId();
            // The profile is reloaded when no config is saved, when id differs from the current
            // profile, or when wasOff is set.
            if (AppHelper.getPreferences().readString("prefskey.profile.config", null, false) == null || !isCurrent || wasOff) {
                WifiOffDbHelper db = new WifiOffDbHelper(context, 1);
                PackEntry pe = db.loadProfile(id);
                if (pe == null) {
                    db.close();
                    return result;
                }
                db.close();
                // Without flag 4 the profile only applies while unplugged
                boolean applyNow;
                if ((pe.nextRunTime & 4L) == 0L) {
                    // Registering a null receiver for the sticky BATTERY_CHANGED broadcast returns
                    // the last battery intent without subscribing. A plugged value of 0 means the
                    // device runs on battery.
                    Intent batteryIntent = context.getApplicationContext()
                            .registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                    if (batteryIntent != null) {
                        applyNow = batteryIntent.getIntExtra("plugged", 0) == 0;
                    }
                    else {
                        Log.w("3c.lib", "No initial plug state intent");
                        // Without a battery state, the profile is applied rather than skipped.
                        applyNow = true;
                    }
                }
                else {
                    applyNow = true;
                }
                // If the device is charging and wasOff is false, nothing is applied, but the name
                // is still returned below. If it is charging and wasOff is true, only the schedule
                // is refreshed, with the profile's flag word.
                if (applyNow || wasOff) {
                    KernelProfile sourceStart = pe.startSchedule;
                    if (!applyNow) {
                        context.updateSchedule(pe.nextRunTime, false);
                    }
                    else {
                        // A full apply happens for a different profile or after an off state. The
                        // same id with wasOff false gives fullApply false.
                        boolean fullApply = !isCurrent || wasOff;
                        // When wasOff is set, the flag word is reused as delay and later passed to
                        // updateSchedule as its flags; otherwise delay is 0.
                        long delay = wasOff ? pe.nextRunTime : 0L;
                        PackEntry baseEntry;
                        // Flag value 2 asks for the base profile, read through a separate helper
                        // that is closed right after.
                        if ((pe.nextRunTime & 2L) != 0L) {
                            WifiOffDbHelper baseDb = new WifiOffDbHelper(context, 1);
                            baseEntry = baseDb.getProfile();
                            baseDb.close();
                        }
                        else {
                            baseEntry = null;
                        }
                        KernelProfile sourceStop = pe.stopSchedule;
                        if (fullApply) {
                            if (baseEntry != null) {
                                KernelProfile eventProfile = new KernelProfile(baseEntry.startSchedule, baseEntry.stopSchedule);
                                eventProfile.merge(sourceStart);
                                eventProfile.merge(sourceStop);
                            }
                            else {
                                new KernelProfile(sourceStart, sourceStop);
                            }
                        }
                        else if (baseEntry != null) {
                            new KernelProfile(baseEntry.stopSchedule, sourceStop);
                        }
                        context.appProfiles.getClass();
                        // The profile id is stored and the saved config cleared whenever no config
                        // exists or a full apply was done.
                        if (AppHelper.getPreferences().readString("prefskey.profile.config", null, false) == null || fullApply) {
                            long profileId = pe.lastRunTime;
                            PreferenceEditor editor = AppHelper.newEditor();
                            editor.putLong("prefskey.profile.id", profileId);
                            editor.putCached("prefskey.profile.config", null);
                            AppHelper.commitEditor(editor);
                        }
                        // With the screen off, the schedule is refreshed immediately, using delay
                        // as its flags.
                        if (!UiHelper.isScreenActive(context)) {
                            context.updateSchedule(delay, false);
                        }
                    }
                }
                // The name is reported even when the profile was loaded but not applied because
                // the device was charging.
                activeProfile = pe.name;
            }
            result = activeProfile;
        }
        else {
            // Cancel any previous alarms
            AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
            Intent intent = new Intent(context.getApplicationContext(), lib3c_profile_service.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("lib3c_profile_service");
            intent.putExtra("ccc71.at.net.snapshot", "");
            intent.putExtra("ccc71.at.net.delay", 0);
            // AlarmManager.cancel removes alarms whose PendingIntent matches this one by request
            // code 1, component and action; extras are not compared. FLAG_CANCEL_CURRENT also
            // discards an existing matching PendingIntent.
            PendingIntent pending = PendingIntent.getService(context.getApplicationContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            am.cancel(pending);

            // When id is already current and wasOff is false, the saved config is kept. The
            // schedule is refreshed only if a config is saved, and the result is null.
            if (!wasOff && id == AppHelper.getProfileId()) {
                String config = AppHelper.getPreferences().readString("prefskey.profile.config", null, false);
                KernelProfile profile = (config == null? null : new KernelProfile(config));
                if (profile != null) {
                    context.updateSchedule(0L, true);
                }
                result = null;
            }
            else {
                WifiOffDbHelper db = new WifiOffDbHelper(context, 1);
                PackEntry pe = db.loadProfile(id);
                if (pe != null) {
                    long combined = 2L & pe.nextRunTime;
                    KernelProfile sourceStart = pe.startSchedule;
                    // The base profile is read through the same helper, before it is closed at the
                    // next step.
                    if (combined != 0L) {
                        PackEntry baseEntry = db.getProfile();
                        if (baseEntry != null) {
                            new KernelProfile(baseEntry.startSchedule, sourceStart);
                        }
                    }
                    db.close();
                    // When wasOff is set, the profile's flag word is passed to updateSchedule;
                    // otherwise 0 is passed.
                    context.updateSchedule(wasOff ? pe.nextRunTime : 0L, true);
                    context.appProfiles.getClass();
                    result = pe.name;
                }
                else {
                    db.close();
                    result = null;
                }
            }
            // store current profile
            AppHelper.setProfileId(id);
            // The id is always recorded through setProfileId, but the preference id and the
            // cleared config are written only while the screen is on.
            if (UiHelper.isScreenActive(context)) {
                PreferenceEditor editor = AppHelper.newEditor();
                editor.putLong("prefskey.profile.id", id);
                editor.putCached("prefskey.profile.config", null);
                AppHelper.commitEditor(editor);
            }
        }
        return result;
    }
}
