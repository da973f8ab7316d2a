package app.core;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Two holders under one name: the views of a pack download row (owner, icon, progress bar), and a
 * BatteryStats.Timer read through reflection (total time and count for a "which" period).
 */
public final class TimerWrapper {
    public final Object owner;
    public final Object icon;
    public final Object progressBar;
    public final int index;

    public Object timer;
    public Object totalTimeMethod;
    public Object countMethod;

    public TimerWrapper() {
        this(null, null, null, 0);
    }

    public TimerWrapper(Object owner, Object icon, Object progressBar, int index) {
        this.owner = owner;
        this.icon = icon;
        this.progressBar = progressBar;
        this.index = index;
    }

    /** Wraps a BatteryStats.Timer and finds its getTotalTimeLocked(long,int) and getCountLocked(int). */
    public void setTimer(Object timer) {
        this.timer = timer;
        totalTimeMethod = null;
        countMethod = null;
        if (timer == null) return;
        try {
            totalTimeMethod = timer.getClass().getMethod("getTotalTimeLocked", long.class, int.class);
            countMethod = timer.getClass().getMethod("getCountLocked", int.class);
        } catch (Exception e) {
            Log.w("3c.battery", "No timer methods in " + timer.getClass(), e);
        }
    }

    /** Total time of the timer for the period which, at realTime (µs); 0 when it can't be read. */
    public long getTotalTime(int which, long realTime) {
        if (timer == null || totalTimeMethod == null) return 0;
        try {
            return (Long) ((Method) totalTimeMethod).invoke(timer, realTime, which);
        } catch (Exception e) {
            return 0;
        }
    }
}
