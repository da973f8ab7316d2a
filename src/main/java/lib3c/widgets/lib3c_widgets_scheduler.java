/*
 * Keeps home-screen widgets refreshing on a timer while refreshable widgets exist, with one static
 * instance acting as the active scheduler. registerScheduler builds that instance and reads the
 * refresh rates. For intervals under a minute it posts a ToggleScheduler on the main looper; for
 * longer ones it sets a one-shot alarm that broadcasts back to onReceive. Each tick goes through
 * onReceive, which re-arms the alarm when the rate is a minute or more and then calls run to
 * update widgets, adding a graph refresh when that interval is due. As a ScreenListener it
 * switches between the screen-on and graph rates, or stops scheduling while the screen is off
 * unless standby recording is on.
 */
package lib3c.widgets;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.core.AlarmScheduler;
import app.core.AppHelper;
import app.core.BackgroundThread;
import app.core.ScreenListener;
import app.core.ToggleWidget;

import ccc71.at.widgets.at_widget_graph_2x1;
import ccc71.nm.R;

import java.util.ArrayList;

import lib3c.lib3c_root;
import lib3c.service.screen.lib3c_screen_receiver;
import lib3c.widgets.data.lib3c_widget_config;

public class lib3c_widgets_scheduler extends BroadcastReceiver implements ScreenListener {
    public static Context getContext(lib3c_widgets_scheduler receiver) {
        return receiver.context;
    }

    public static Handler getScheduleHandler(lib3c_widgets_scheduler receiver) {
        return receiver.schedule_handler;
    }

    public static int getScheduleMilliseconds(lib3c_widgets_scheduler receiver) {
        return receiver.schedule_milliseconds;
    }

    /**
     * Handler-driven tick for intervals under a minute. It re-posts itself every actual_schedule
     * ms only while it is still the runner of the current static receiver. unregisterScheduler
     * clears both schedule_runner and receiver, so the chain of a replaced or stopped instance
     * ends at its next run.
     */
    private static class ToggleScheduler implements Runnable {
        final Context context;
        final int actual_schedule;

        ToggleScheduler(Context ctx, int millis) {
            context = ctx;
            actual_schedule = millis;
        }

        @Override
        public void run() {
            lib3c_widgets_scheduler scheduler = lib3c_widgets_scheduler.getReceiver();
            if (scheduler != null && lib3c_widgets_scheduler.getScheduleRunner(scheduler) == this) {
                // A null intent counts as a scheduled tick rather than a user refresh. While the
                // current rate is under a minute, onReceive skips alarm setup and goes straight to
                // run.
                scheduler.onReceive(context, null);
                Handler handler = lib3c_widgets_scheduler.getScheduleHandler(scheduler);
                if (handler != null)
                    handler.postDelayed(this, actual_schedule);
            }
        }
    }

    public static PendingIntent getPendingIntent(lib3c_widgets_scheduler receiver) {
        return receiver.pending_intent;
    }

    public static int getGfxScheduleMilliseconds(lib3c_widgets_scheduler receiver) {
        return receiver.gfx_schedule_milliseconds;
    }

    public static Runnable getScheduleRunner(lib3c_widgets_scheduler receiver) {
        return receiver.schedule_runner;
    }

    public static void setContext(lib3c_widgets_scheduler receiver, Context ctx) {
        receiver.context = ctx;
    }

    public static void setPendingIntent(lib3c_widgets_scheduler receiver, PendingIntent pending) {
        receiver.pending_intent = pending;
    }

    public static lib3c_widgets_scheduler getReceiver() {
        return receiver;
    }

    public static AlarmManager getScheduleManager() {
        return schedule_manager;
    }

    public static void setScheduleManager(AlarmManager sm) {
        schedule_manager = sm;
    }

    /**
     * Guards creation and teardown of the static receiver; register and unregister test receiver
     * once outside and again inside the lock.
     */
    private static final Object lock = new Object();
    @SuppressLint("StaticFieldLeak")
    private static lib3c_widgets_scheduler receiver = null;
    private static AlarmManager schedule_manager = null;

    /**
     * Whether graph widgets keep recording while the screen is off; shared by every instance and
     * refreshed from preferences on settings reads and screen events.
     */
    private static boolean widget_record_standby = false;
    /**
     * Milliseconds left before the next graph refresh; run counts it down by schedule_milliseconds
     * on each screen-on tick.
     */
    private static int update_gfx_milliseconds = 0;
    /**
     * elapsedRealtime of the last graph refresh, or 0 when there has been none since the last
     * reset.
     */
    private static long last_gfx_schedule = 0;

    private Context context;
    private PendingIntent pending_intent = null;
    private Handler schedule_handler = null;
    private Runnable schedule_runner = null;
    private int schedule_milliseconds = 0;
    private int gfx_schedule_milliseconds = 0;
    private boolean hasGfxWidgets = false;
    private boolean hasRefreshableWidgets = false;

    /**
     * Converts the graph refresh rate from seconds to ms and reads the standby flag. When the rate
     * differs from the stored one, each at_widget_graph_2x1 among the graph widgets gets the new
     * rate. It also uses the battery service only if it shows battery data and battery monitoring
     * is enabled.
     */
    private void getSettings(Context ctx) {
        // check to see if we're missing data
        if (gfx_schedule_milliseconds != (lib3c_widgets.getWidgetGfxRefreshRate(ctx) * 1000)) {
            // update on / off for GFX widgets
            ArrayList<Integer> wids = lib3c_widget_base.getGfxWidgetIds(ctx);
            int num = wids.size();
            for (int i = 0; i < num; i++) {
                int wid = wids.get(i);
                lib3c_widget_config config = lib3c_widget_base.overallWidgetData.get(wid);
                if (config != null && config.widget instanceof at_widget_graph_2x1) {
                    ((at_widget_graph_2x1) config.widget).refreshRate = lib3c_widgets.getWidgetGfxRefreshRate(ctx);
                    Context context = this.context;
                    ((at_widget_graph_2x1) config.widget).useService = config.shows_batt & app.core.AppHelper.getPreferences().getBoolean(
                            context.getString(R.string.PREFSKEY_BATT_MONITORING),
                            Boolean.parseBoolean(context.getString(R.string.prefs_default_battery_monitoring)));
                }
            }
        }
        widget_record_standby = lib3c_widgets.getWidgetRecordStandby(context);
        gfx_schedule_milliseconds = lib3c_widgets.getWidgetGfxRefreshRate(ctx) * 1000;
        // Keeps the graph interval at least as long as the normal one: a 10 s normal rate with a 5
        // s graph rate gives 10000. On the new instance built by registerScheduler,
        // schedule_milliseconds is still 0 at this point, so the clamp has no effect there.
        if (gfx_schedule_milliseconds < schedule_milliseconds)
            gfx_schedule_milliseconds = schedule_milliseconds;
    }

    /**
     * Does nothing if no refreshable widgets exist or a scheduler is already registered. Callers
     * in this class run it on a BackgroundThread.
     */
    @SuppressLint({"InlinedApi", "WrongConstant"})
    public static void registerScheduler(final Context ctx) {
        // only make a schedule for refreshable widgets
        if (!lib3c_widget_base.has_refreshable_widgets(ctx)) return;
        if (receiver != null) return;
        synchronized (lock) {
            if (receiver != null) return;

            receiver = new lib3c_widgets_scheduler();

            // The application context is stored because the scheduler outlives the component that
            // called in.
            final Context context = receiver.context = ctx.getApplicationContext();
            receiver.getSettings(receiver.context);

            // setup the screen receiver to check for screen on/off which updates gfx widgets
            lib3c_screen_receiver.register(receiver.context, receiver);
            // With the screen off, graph widgets present and standby recording off, nothing is
            // scheduled. The screen listener registered above stays attached to the discarded
            // instance, so its postScreenOn can register again once the screen comes on.
            if (!widget_record_standby && !lib3c_screen_receiver.screenOn && lib3c_widget_base.has_gfx_widgets(receiver.context)) {
                // disable scheduling
                receiver = null;
                return;
            }

            Intent intent = new Intent(receiver.context, lib3c_widgets_scheduler.class);
            intent.putExtra("class", "lib3c_widgets_scheduler");
            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
            // Request code 1 on this component; onReceive rebuilds the same broadcast when
            // pending_intent is missing and cancels by it when no scheduler is live.
            receiver.pending_intent = PendingIntent.getBroadcast(receiver.context, 1,
                            intent, PendingIntent.FLAG_IMMUTABLE);


            receiver.schedule_milliseconds = lib3c_widgets.getWidgetRefreshRate(receiver.context) * 1000;
            // screen on uses the normal rate, screen off the gfx rate
            int schedule_amount = lib3c_screen_receiver.screenOn ? receiver.schedule_milliseconds : receiver.gfx_schedule_milliseconds;
            // Example: a 30 s screen-on rate gives 30000, under the limit, so a Handler drives the
            // ticks; a 5 min rate gives 300000 and uses an alarm.
            if (schedule_amount < 60000) {
                // under a minute, use a handler instead of the AlarmManager
                int actual_schedule = schedule_amount;

                // time left until the next gfx update
                if (last_gfx_schedule != 0) {
                    // Example: a 30000 graph interval with the last graph refresh 12000 ms ago
                    // leaves 18000; an overdue refresh clamps to 0.
                    update_gfx_milliseconds = receiver.gfx_schedule_milliseconds -
                            (int) (SystemClock.elapsedRealtime() - last_gfx_schedule);
                    if (update_gfx_milliseconds < 0) update_gfx_milliseconds = 0;
                }

                receiver.schedule_handler = new Handler(Looper.getMainLooper());
                receiver.schedule_runner = new ToggleScheduler(context, actual_schedule);
                // If a graph refresh is still pending, the first tick waits a full interval;
                // otherwise it runs at once, as it also does right after a reset to 0.
                receiver.schedule_handler.postDelayed(receiver.schedule_runner, update_gfx_milliseconds > 0 ? schedule_amount : 0);
            } else {
                if (schedule_manager == null)
                    schedule_manager = ((AlarmManager) receiver.context.getSystemService(Context.ALARM_SERVICE));

                // Trigger time on the elapsedRealtime clock. With no earlier graph refresh it
                // fires now. Otherwise it is the last graph refresh plus the normal rate when the
                // screen is on, or plus update_gfx_milliseconds as left before it is recomputed
                // below when the screen is off.
                long millis = 0;
                if (last_gfx_schedule != 0) millis = last_gfx_schedule +
                        (lib3c_screen_receiver.screenOn ? receiver.schedule_milliseconds : update_gfx_milliseconds);
                else millis = SystemClock.elapsedRealtime();
                if (millis < 0) millis = 0;

                // time left until the next gfx update
                if (last_gfx_schedule != 0) {
                    update_gfx_milliseconds = receiver.gfx_schedule_milliseconds -
                            (int) (SystemClock.elapsedRealtime() - last_gfx_schedule);
                    if (update_gfx_milliseconds < 0) update_gfx_milliseconds = 0;
                }

                // From Android 12 exact alarms need the exact-alarm permission, so without it an
                // inexact alarm is set. From 6.0 the AlarmScheduler exact helper is used, and
                // before that AlarmManager.setExact.
                if (app.core.AppHelper.isSdkAtLeast(Build.VERSION_CODES.S)) {
                    //Check if we have permission to schedule exact wake-ups
                    if (schedule_manager.canScheduleExactAlarms())
                        AlarmScheduler.scheduleExactIdle(schedule_manager, millis, receiver.pending_intent);
                    else
                        AlarmScheduler.scheduleInexactIdle(schedule_manager, millis, receiver.pending_intent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AlarmScheduler.scheduleExactIdle(schedule_manager, millis, receiver.pending_intent);
                } else {
                    // ELAPSED_REALTIME_WAKEUP wakes the device to deliver the broadcast.
                    schedule_manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, millis, receiver.pending_intent);
                }
            }
        }
    }

    public static void unregisterScheduler(Context context) {
        unregisterScheduler(context, true);
    }

    /**
     * Cancels the pending alarm and the handler chain and clears the static receiver. Passing
     * false for unregister keeps the screen listener attached so screen-on events still arrive,
     * which backgroundScreenOff relies on.
     */
    public static void unregisterScheduler(Context context, boolean unregister) {
        if (receiver != null) {
            synchronized (lock) {
                if (receiver != null) {
                    if (schedule_manager != null && receiver.pending_intent != null) {
                        schedule_manager.cancel(receiver.pending_intent);
                        receiver.pending_intent = null;
                    }
                    if (receiver.schedule_handler != null) {
                        receiver.schedule_handler.removeCallbacks(receiver.schedule_runner);
                        // Clearing schedule_runner also stops a ToggleScheduler already taken off
                        // the queue, since it no longer matches.
                        receiver.schedule_runner = null;
                        receiver.schedule_handler = null;
                    }
                    if (unregister) {
                        lib3c_screen_receiver.unregister(context, receiver);
                    }
                    receiver = null;
                }
            }
        }
    }

    /**
     * Restarts scheduling with fresh preferences. enforce, or a change in the normal refresh rate,
     * resets the graph timing so the next registration begins with a graph refresh. With no
     * refreshable widgets the scheduler simply stays unregistered.
     */
    public static void updateSettings(final Context ctx, boolean enforce) {
        // keep a reference, unregistering clears the static receiver
        lib3c_widgets_scheduler receiver = lib3c_widgets_scheduler.receiver;
        if (receiver != null) {
            receiver.getSettings(ctx);
            unregisterScheduler(ctx);
            if (lib3c_widget_base.has_refreshable_widgets(ctx)) {
                if (enforce || receiver.schedule_milliseconds != (lib3c_widgets.getWidgetRefreshRate(ctx) * 1000)) {
                    // reset the gfx schedule since the schedule changed
                    update_gfx_milliseconds = 0;
                    last_gfx_schedule = 0;
                }
                // Registration runs off the calling thread.
                new BackgroundThread() { @Override public void runThread() {
                    registerScheduler(ctx);
                }}.start();
            }
        } else if (lib3c_widget_base.has_refreshable_widgets(ctx)) {
            new BackgroundThread() { @Override public void runThread() {
                registerScheduler(ctx);
            }}.start();
        }
    }

    @Override
    public void backgroundScreenOn(Context ctx) {
        // Runs before postScreenOn and caches the widget flags it reads.
        lib3c_widget_base.widget_ok(ctx);
        hasRefreshableWidgets = lib3c_widget_base.has_refreshable_widgets(ctx);
        widget_record_standby = lib3c_widgets.getWidgetRecordStandby(ctx);
        hasGfxWidgets = lib3c_widget_base.has_gfx_widgets(ctx);
    }

    @Override
    public void postScreenOn(Context ctx) {
        // With standby recording, scheduling carried on through screen-off, so only settings and
        // rate are refreshed. Otherwise it was stopped at screen-off and is rebuilt. The listener
        // is removed first because registerScheduler registers a new instance as listener.
        if (widget_record_standby && hasGfxWidgets) {
            updateSettings(ctx, false);
        } else if (hasRefreshableWidgets || hasGfxWidgets) {
            lib3c_screen_receiver.unregister(ctx, this);
            unregisterScheduler(ctx);
            new BackgroundThread() { @Override public void runThread() {
                registerScheduler(ctx);
            }}.start();
        }

        // when you unlock the phone refresh all widgets
        lib3c_widget_base.updateWidgets(ctx, null, false, false, false);
        // Toggle widgets are refreshed in a separate call with their own class.
        lib3c_widget_base.updateWidgets(ctx, ToggleWidget.class, false, false, false);
    }

    @Override
    public void backgroundScreenOff(Context ctx) {
        // re-read the settings
        widget_record_standby = lib3c_widgets.getWidgetRecordStandby(ctx);
        hasGfxWidgets = lib3c_widget_base.has_gfx_widgets(ctx);
        // Standby recording keeps a schedule at the graph rate through updateSettings; otherwise
        // scheduling stops but the listener stays for the next screen-on.
        if (widget_record_standby && hasGfxWidgets) {
            updateSettings(ctx, false);
        } else {
            unregisterScheduler(ctx, false);
        }
    }

    @Override
    public void postScreenOff(Context ctx) {}

    /**
     * One tick. With the screen on it counts down the graph time: with a 10000 normal rate and a
     * 30000 graph interval, the counter goes 20000, 10000, then 0. That third tick also refreshes
     * graphs, via the fourth updateWidgets argument, and restarts the count. A counter already at
     * 0 makes the first tick a graph tick, and so does a full graph interval elapsed since
     * last_gfx_schedule. With the screen off every tick is a graph tick.
     */
    public void run() {
        // with the screen on, gfx data is only refreshed once its own interval is due
        if (lib3c_screen_receiver.screenOn) {
            update_gfx_milliseconds -= schedule_milliseconds;
            if (update_gfx_milliseconds > 0 && (
                    last_gfx_schedule == 0 ||
                            last_gfx_schedule + gfx_schedule_milliseconds >= SystemClock.elapsedRealtime())) {
                lib3c_widget_base.updateWidgets(context, null, false, false, false);
                return;
            }

            last_gfx_schedule = SystemClock.elapsedRealtime();
            update_gfx_milliseconds = gfx_schedule_milliseconds;
            lib3c_widget_base.updateWidgets(context, null, false, true, false);
        } else {
            last_gfx_schedule = SystemClock.elapsedRealtime();
            update_gfx_milliseconds = gfx_schedule_milliseconds;

            lib3c_widget_base.updateWidgets(context, null, false, true, false);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, final Intent intent) {
        // Snapshot of the static receiver, since unregisterScheduler may clear it while the
        // background thread runs.
        final lib3c_widgets_scheduler local_receiver = receiver;
        final boolean user_requested = intent != null ? "lib3c.widgets.refresh".equals(intent.getAction()) : false;
        // reschedule
        if (local_receiver != null) {
            new BackgroundThread() { @SuppressLint("WrongConstant") @Override public void runThread() {
                int actual_schedule = lib3c_screen_receiver.screenOn ? getScheduleMilliseconds(local_receiver) : getGfxScheduleMilliseconds(local_receiver);
                // An alarm fires once, so each tick re-arms it one interval from now before
                // updating; rates under a minute are driven by ToggleScheduler instead.
                if (actual_schedule >= 60000) {
                    if (getContext(local_receiver) == null) {
                        setContext(local_receiver, lib3c_root.getContext());
                    }
                    PendingIntent pending = getPendingIntent(local_receiver);
                    // Rebuilds the same broadcast that registerScheduler uses when none is stored.
                    if (pending == null) {
                        Context ctx = getContext(local_receiver);
                        Intent sched_intent = new Intent(getContext(local_receiver), lib3c_widgets_scheduler.class);
                        sched_intent.putExtra("class", "lib3c_widgets_scheduler");
                        sched_intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                        pending = PendingIntent.getBroadcast(ctx, 1,
                                sched_intent, PendingIntent.FLAG_IMMUTABLE);
                    }
                    if (getScheduleManager() == null) {
                        setScheduleManager((AlarmManager) getContext(local_receiver).getSystemService(Context.ALARM_SERVICE));
                    }
                    if (getScheduleManager() != null) {
                        if (app.core.AppHelper.isSdkAtLeast(Build.VERSION_CODES.S)) {
                            //Check if we have permission to schedule exact wake-ups
                            if (getScheduleManager().canScheduleExactAlarms()) {
                                AlarmScheduler.scheduleExactIdle(getScheduleManager(), SystemClock.elapsedRealtime() + (lib3c_screen_receiver.screenOn ? getScheduleMilliseconds(local_receiver) : getGfxScheduleMilliseconds(local_receiver)), pending);
                            } else
                                AlarmScheduler.scheduleInexactIdle(getScheduleManager(), SystemClock.elapsedRealtime() + (lib3c_screen_receiver.screenOn ? getScheduleMilliseconds(local_receiver) : getGfxScheduleMilliseconds(local_receiver)), pending);
                        } else if (app.core.AppHelper.isSdkAtLeast(Build.VERSION_CODES.M)) {
                            AlarmScheduler.scheduleExactIdle(getScheduleManager(), SystemClock.elapsedRealtime() + (lib3c_screen_receiver.screenOn ? getScheduleMilliseconds(local_receiver) : getGfxScheduleMilliseconds(local_receiver)), pending);
                        } else {
                            getScheduleManager().setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (lib3c_screen_receiver.screenOn ? getScheduleMilliseconds(local_receiver) : getGfxScheduleMilliseconds(local_receiver)), pending);
                        }
                    }
                }

                // Widget updates run on this background thread after the alarm is re-armed.
                local_receiver.run();
            }}.start();
        } else {
            // schedule widget refresh or unregister receivers
            new BackgroundThread() { @SuppressLint("WrongConstant") @Override public void runThread() {
                // The broadcast arrived with no registered scheduler. With refreshable widgets,
                // lib3c_widgets_receiver is enabled and lib3c_widgets_service started. Otherwise a
                // throwaway instance builds a PendingIntent from the incoming intent with request
                // code 1 and cancels it through the AlarmManager.
                if (lib3c_widget_base.has_refreshable_widgets(context)) {
                    new lib3c_widgets_receiver().enable(context);
                    // register the widgets service instead
                    app.core.AppHelper.startServiceSafe(context, new Intent(context, lib3c_widgets_service.class));
                } else {
                    lib3c_widgets_scheduler dummy = new lib3c_widgets_scheduler();
                    setContext(dummy, context.getApplicationContext());
                    setPendingIntent(dummy, PendingIntent.getBroadcast(getContext(dummy), 1,
                            intent, PendingIntent.FLAG_IMMUTABLE));
                    if (getScheduleManager() == null) {
                        setScheduleManager((AlarmManager) getContext(dummy).getSystemService(Context.ALARM_SERVICE));
                    }
                    if (getScheduleManager() != null) {
                        getScheduleManager().cancel(getPendingIntent(dummy));
                    }
                    setPendingIntent(dummy, null);
                }
            }}.start();
        }
    }
}
