/*
 * Keeps one shared monitor that periodically runs a NotificationTask for a list of package names
 * while custom notification icons are enabled. It listens for screen changes: with a non-zero
 * screen-off interval, each change rebuilds the schedule for the new state; with a zero one,
 * screen-off pauses it and screen-on resumes it. All changes to the singleton and its handler
 * happen under one lock. A null handler means nothing is scheduled.
 */
package app.core;

import android.content.Context;
import android.os.Handler;

import ccc71.nm.R;

import java.util.ArrayList;

import lib3c.service.screen.lib3c_screen_receiver;

public final class ScreenStateMonitor implements Runnable,ScreenListener {
    public ArrayList appList = new ArrayList<>();
    public static final Object lock = new Object();
    public Handler handler;
    public int interval = 0; // milliseconds
	public int mode = 0; // screen-off interval in seconds
    public final TypedHolder reporter = new TypedHolder(22);
    public Context context;
    public static ScreenStateMonitor instance = null;

    public static void start(Context context) {
        // Unlocked check as a fast path, repeated under the lock so two callers cannot both set up
        // the instance.
        if (instance != null && instance.handler != null) return;
        synchronized (lock) {
            if (instance != null && instance.handler != null) return;
            if (instance == null) instance = new ScreenStateMonitor();
            instance.context = context.getApplicationContext();
            // A Handler built this way binds to the calling thread's Looper, so the repeating run
            // executes on that thread.
            instance.handler = new Handler();
        	instance.mode = DrawableUtils.getNotificationStandbyRate(context);
            // register for screen change monitoring
            lib3c_screen_receiver.register(context, instance);
	        // Without custom icons the instance is unregistered again and nothing is scheduled.
	        if (!DrawableUtils.hasCustomNotifIcons(context)) {
	            lib3c_screen_receiver.unregister(context, instance);
		        return;
	        }
            // With the screen off and a screen-off interval of 0, nothing is scheduled. The
            // instance stays registered and the next screen-on starts it again.
            if (!lib3c_screen_receiver.screenOn && instance.mode == 0) {
                instance.handler = null;
                return;
            }
            // Run right away, then repeat after the interval
            instance.interval = 1000 * (lib3c_screen_receiver.screenOn ? DrawableUtils.getNotificationRefreshRate(instance.context) : DrawableUtils.getNotificationStandbyRate(instance.context));
            instance.appList = DrawableUtils.getNotifPackages(instance.context);
            instance.handler.post(instance);
        }
    }

    public static void stop(boolean unregister) {
        // stop(false) only cancels the schedule and keeps the instance registered; stop(true) also
        // unregisters it and drops the singleton.
        if (instance == null || instance.handler == null) return;
        synchronized (lock) {
            if (instance == null) return;
            if (instance.handler == null) return;
            instance.handler.removeCallbacks(instance);
            instance.handler = null;
            if (unregister) {
                lib3c_screen_receiver.unregister(instance.context, instance);
                instance = null;
            }
        }
    }

    public static void refresh(Context context) {
        synchronized (lock) {
            if (instance != null && instance.handler != null) {
                // When the package list has changed, notifications are sent with the list held
                // before the change, and the monitor is then rebuilt.
                boolean changed = ! instance.appList.equals(DrawableUtils.getNotifPackages(context));
                if (changed) {
	                instance.reporter.sendPmwNotifications(context, instance.appList);
                }
                // Any change in rates, list or icon setting leads to a full stop and a fresh
                // start; otherwise only the list is refreshed and the running schedule is kept.
                if (instance.mode != DrawableUtils.getNotificationStandbyRate(context) ||
                    instance.interval != 1000 * (lib3c_screen_receiver.screenOn ? DrawableUtils.getNotificationRefreshRate(context) : DrawableUtils.getNotificationStandbyRate(context)) ||
                    changed || !DrawableUtils.hasCustomNotifIcons(context)) {
                    stop(true);
                }
                else {
                    instance.appList = DrawableUtils.getNotifPackages(context);
                    return;
                }
            }
            start(context);
        }
    }

    @Override
    public void run() {
        if (appList != null) {
            String appName = context.getString(R.string.app_name);
            new NotificationTask(reporter, appList, context, appName, interval).execute();
        }
        synchronized (lock) {
            // Rescheduling checks the handler under the lock, so a stop() that clears it ends the
            // loop after the current run.
            if (handler != null && instance != null) {
                // Run again after the interval
                handler.postDelayed(this, interval);
            }
        }
    }

    @Override
    public void backgroundScreenOn(Context context) {
        // NOP
    }

    @Override
    public void postScreenOn(Context context) {
		// With a standby interval both screen changes rebuild the schedule for the new state; with
		// none, screen-off pauses it and screen-on restarts it.
		if (mode > 0 ) refresh(context);
		else start(context);
    }

    @Override
    public void backgroundScreenOff(Context context) {
        // NOP
    }

    @Override
    public void postScreenOff(Context context) {
		if (mode > 0 ) refresh(context);
		else stop(false);
    }

}
