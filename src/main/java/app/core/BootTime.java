/*
 * Works out the wall-clock time of device boot once, at construction, as the current time minus
 * the time since boot. It prefers the kernel's /proc/uptime reading and falls back to
 * SystemClock.elapsedRealtime when reading that file yields null or its text does not split into
 * exactly two fields.
 */
package app.core;

import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;

public final class BootTime {
    public final long bootTimeMillis;

    public BootTime() {
        // Android boot time
        long psTime = SystemClock.elapsedRealtime();
        long uptime = SystemClock.uptimeMillis();
        Calendar now = Calendar.getInstance();
        // Steps back whole seconds only: an elapsedRealtime of 90500 ms moves the calendar back 90
        // s.
        now.add(Calendar.SECOND, (int) - (psTime / 1000));
        long defaultTime = now.getTimeInMillis();
        // Kernel boot time, if any
        String uptimeFile = DrawableUtils.readFile("/proc/uptime");
        if (uptimeFile != null) {
            String[] uptimeArray = uptimeFile.split(" +");
            if (uptimeArray.length == 2) {
                psTime = (long) Float.parseFloat(uptimeArray[0]);
                now = Calendar.getInstance();
                now.add(Calendar.SECOND, (int) - psTime);
                bootTimeMillis = now.getTimeInMillis();
                return;
            }
            Log.w("3c.processes", "Cannot parse kernel uptime " + uptimeArray.length + " / \"" + uptimeFile + "\"");
        }
        Log.w("3c.processes", "Failed to get kernel uptime, using Android uptime");

        // Define boot time and uptime
        bootTimeMillis = defaultTime;
    }
}
