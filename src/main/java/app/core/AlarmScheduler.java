/*
 * Static wrappers over AlarmManager and NetworkStatsManager that fix the numeric constants each
 * call needs, plus a factory for the launcher icon. Every alarm helper passes type 2,
 * ELAPSED_REALTIME_WAKEUP, so the time is read on the elapsed-realtime clock and the alarm wakes
 * the device. The AndAllowWhileIdle variants may still fire during Doze. The stats helpers pass 0
 * for mobile, 1 for Wi-Fi and 17 for VPN as the network type. They return the platform's Bucket or
 * NetworkStats to the caller unchanged.
 */
package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.os.RemoteException;

import ccc71.nm.R;

public abstract class AlarmScheduler {
    public static void scheduleInexactIdleAlt(AlarmManager manager, long time, PendingIntent intent) {
        manager.setAndAllowWhileIdle(2, time, intent);
    }

    public static NetworkStats.Bucket newBucket() {
        return new NetworkStats.Bucket();
    }

    /**
     * Device-wide totals for the mobile network between start and end, both epoch milliseconds as
     * the platform expects; querySummaryForDevice may throw RemoteException, which is passed on to
     * the caller.
     */
    public static NetworkStats.Bucket queryDeviceSummary(NetworkStatsManager manager, long start, long end) throws RemoteException {
        return manager.querySummaryForDevice(0, null, start, end);
    }

    public static NetworkStats.Bucket queryWifiSummary(NetworkStatsManager manager, long start, long end) throws RemoteException {
        return manager.querySummaryForDevice(1, "", start, end);
    }

    public static NetworkStats queryVpnDetails(NetworkStatsManager manager, long start, long end) throws RemoteException {
        return manager.queryDetails(17, null, start, end);
    }

    public static NetworkStats queryWifiDetails(NetworkStatsManager manager, long start, long end) throws RemoteException {
        return manager.queryDetails(1, null, start, end);
    }

    /**
     * Unlike the queryDetails wrappers, the per-uid variants declare no RemoteException, so
     * callers need no checked handler for them.
     */
    public static NetworkStats queryWifiDetailsForUid(NetworkStatsManager manager, long start, long end, int uid) {
        return manager.queryDetailsForUid(1, null, start, end, uid);
    }

    public static NetworkStats queryMobileDetails(NetworkStatsManager manager, String subscriberId, long start, long end) throws RemoteException {
        return manager.queryDetails(0, subscriberId, start, end);
    }

    public static NetworkStats queryMobileDetailsForUid(NetworkStatsManager manager, long start, long end, int uid) {
        return manager.queryDetailsForUid(0, null, start, end, uid);
    }

    public static void scheduleExactIdle(AlarmManager manager, long time, PendingIntent intent) {
        manager.setExactAndAllowWhileIdle(2, time, intent);
    }

    public static void scheduleExactIdleRetry(AlarmManager manager, long time, PendingIntent intent) {
        manager.setExactAndAllowWhileIdle(2, time, intent);
    }

    /**
     * Inexact: the system may shift delivery to batch alarms, unlike scheduleExactIdle, which asks
     * for the exact time.
     */
    public static void scheduleInexactIdle(AlarmManager manager, long time, PendingIntent intent) {
        manager.setAndAllowWhileIdle(2, time, intent);
    }

    public static void doNothing() {
    }

    public static Icon createLauncherIcon(Context context) {
        return Icon.createWithResource(context, R.mipmap.ic_launcher);
    }
}
