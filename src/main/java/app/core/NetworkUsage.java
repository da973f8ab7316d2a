/*
 * Collects device-wide and per-UID network traffic from one of three sources chosen in the
 * constructor: /proc files (mode 0), the network stats service (mode M) or TrafficStats (mode
 * FROYO). readInterfaceTotals refreshes the cumulative tx/rx totals and their deltas. update then
 * derives per-second speeds against the snapshot in previous and stores a new snapshot, so it
 * belongs after each read. queryUidStats sums traffic per UID for one transport type and merges
 * the sums into uidStats, which getUidStats serves. Subscriber ids are fetched only while the
 * array still holds its initial single null.
 */
package app.core;

import android.Manifest;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lib3c.lib3c_root;

public final class NetworkUsage {
    /**
     * Per-UID byte counts keyed by UID. queryUidStats updates existing entries in place.
     */
    public final transient SparseArray<UidTraffic> uidStats = new SparseArray<>();
    public long txSpeed;
    public long rxSpeed;
    public long txTotal;
    public long rxTotal;
    public long total;
    public long txDelta;
    public long rxDelta;
    public long delta;
    /**
     * 0 reads /proc, Build.VERSION_CODES.M uses the network stats service, and FROYO uses
     * TrafficStats.
     */
    public int mode;

    public long lastTime = 0L;
    /**
     * The single null entry marks the ids as not loaded yet for loadSubscriberIds.
     */
    public String[] subscriberIds = new String[] {null};

    /**
     * Snapshot taken at the last update and used as the speed baseline.
     */
    public NetworkUsage previous;

    public Context context;

    public NetworkUsage(final Context context) {
        // save context
        if (context != null)
            this.context = context.getApplicationContext();
        // default to interfaces (/proc/net/dev) unless otherwise forced
        mode = 0;
        // Without root, or after Android 9, usage stats access is preferred, then TrafficStats
        // when the device supports it. Otherwise the mode stays 0.
        if (! lib3c_root.rootAvailable || ! AppHelper.isSdkAtMost(Build.VERSION_CODES.P)) {
            if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.M) && AppInfoUtils.hasUsageStatsAccess(lib3c_root.getContext()))
                mode = Build.VERSION_CODES.M;
            else if (TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED)
                mode = Build.VERSION_CODES.FROYO;
        }
    }

    /**
     * Snapshot copy. previous is set to null so that snapshots never chain, and uidStats and
     * subscriberIds are not copied.
     */
    public NetworkUsage(final NetworkUsage previous) {
        txTotal = previous.txTotal;
        rxTotal = previous.rxTotal;
        total = previous.total;
        txDelta = previous.txDelta;
        rxDelta = previous.rxDelta;
        delta = previous.delta;
        txSpeed = previous.txSpeed;
        rxSpeed = previous.rxSpeed;
        this.previous = null;
        lastTime = previous.lastTime;
        context = previous.context;
        mode = previous.mode;
    }

    public final void update() {
        // Speeds are computed only once a baseline exists. For example, totals rising by 5000
        // bytes over 2000 ms give 1000f*5000/2000 = 2500 bytes per second.
        if (previous != null && lastTime != 0) {
            long time = new Date().getTime() - lastTime;
            if (time != 0L) {
                txSpeed = (long) (1000f * (txTotal - previous.txTotal) / time);
                rxSpeed = (long) (1000f * (rxTotal - previous.rxTotal) / time);
                // A negative difference, such as after the counters reset, is clamped to zero.
                if (txSpeed < 0L) txSpeed = 0L;
                if (rxSpeed < 0L) rxSpeed = 0L;
            }
        }
        lastTime = new Date().getTime();
        // The new snapshot holds the current totals, so the next update measures from here.
        previous = new NetworkUsage(this);
    }

    public final UidTraffic getUidStats(final int uid) {
        // FROYO mode reads TrafficStats on every call and caches the result. Other modes return
        // whatever queryUidStats last stored, or null for a UID it has not seen.
        if (mode == Build.VERSION_CODES.FROYO) {
            final UidTraffic traffic = new UidTraffic();
            traffic.rxBytes = TrafficStats.getUidRxBytes(uid);
            traffic.txBytes = TrafficStats.getUidTxBytes(uid);
            uidStats.put(uid, traffic);
            return traffic;
        }
        return uidStats.get(uid);
    }

    public final void loadSubscriberIds(final TelephonyManager tm) {
        // This runs only while subscriberIds still holds its initial single null, on devices with
        // telephony up to Android 9, with READ_PHONE_STATE granted.
        if (AppHelper.hasTelephony(context) &&
            subscriberIds.length == 1 && subscriberIds[0] == null &&
            AppHelper.isSdkAtMost(Build.VERSION_CODES.P) &&
            context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
            PackageManager.PERMISSION_GRANTED) {
            if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.N)) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                List<SubscriptionInfo> subscriptionInfos = subscriptionManager.getActiveSubscriptionInfoList();
                if (subscriptionInfos != null) {
                    List<String> list = new ArrayList<>();
                    // Index 0 stays null, followed by one id or SIM display name for each active
                    // subscription.
                    list.add(null);
                    for (SubscriptionInfo subscriptionInfo : subscriptionInfos) {
                        TelephonyManager manager = tm.createForSubscriptionId(subscriptionInfo.getSubscriptionId());
                        // since O, fall back to the SIM name when no subscriber ID is available
                        list.add(manager.getSubscriberId() == null && AppHelper.isSdkAtLeast(26)
                                ? subscriptionInfo.getDisplayName().toString()
                                : manager.getSubscriberId());
                    }
                    if (list.size() > 0)
                        subscriberIds = list.toArray(new String[0]);
                }
            }
            else {
                if (tm.getSubscriberId() == null && AppHelper.isSdkAtLeast(26)) {
                    ShortcutPinner.requestImei(tm);
                }
                else {
                    tm.getSubscriberId();
                }
                // A null id here leaves the array as one null, so the next call tries again.
                subscriberIds = new String[]{tm.getSubscriberId()};
            }
        }
    }

    /**
     * Sums transmit and receive bytes over every interface except loopback, then stores the totals
     * and the deltas against the previous totals.
     */
    public final void readInterfaceTotals() {
        long tx = 0;
        long rx = 0;
        Context c = context;

        // read totals from /proc
        ArrayList<String> read = lib3c_root.readLines("/proc/net/dev", false);
        // A null read is treated as having no lines.
        String[] lines = read == null ? new String[0] : read.toArray(new String[0]);
        // The stats service is queried only when /proc gives nothing, root is unavailable, the
        // release is Android 10 or later and usage stats access is granted. Otherwise the lines,
        // possibly none, are parsed.
        if (lines.length == 0 && ! lib3c_root.rootAvailable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppInfoUtils.hasUsageStatsAccess(lib3c_root.getContext())) {
            // fall back to the network stats service
            try {
                NetworkStatsManager nsm = (NetworkStatsManager) c.getSystemService(Context.NETWORK_STATS_SERVICE);
                TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm == null || nsm == null)
                    return;
                // subscriber IDs are needed for per SIM stats
                loadSubscriberIds(tm);
                // Now we can read the stats
                int nb_id = subscriberIds.length;
                long time = new Date().getTime();
                NetworkStats.Bucket[] networkStats = new NetworkStats.Bucket[1+nb_id];
                // The window runs from boot (now minus elapsed realtime) to now. Slot 0 holds the
                // device summary, and each later slot holds the summary for one subscriber id.
                networkStats[0] = AndroidCompat.querySummaryForDevice(nsm, time - SystemClock.elapsedRealtime(), time);
                for (int i=0; i<nb_id; i++)
                    networkStats[i+1] = AndroidCompat.querySummaryForPackage(nsm, subscriberIds[i], time - SystemClock.elapsedRealtime(), time);

                for (NetworkStats.Bucket bucket : networkStats) {
                    if (bucket == null) continue;

                    tx += bucket.getTxBytes();
                    rx += bucket.getRxBytes();
                }
            }
            catch (Throwable e) {
                Log.e("3c.apps", "Fail to retrieve network stats", e);
                // Returning early on failure leaves the totals and deltas untouched.
                return;
            }
        }
        else {
            for (String line : lines) {
                if (line.contains("lo:"))
                    continue;
                // eg. lo: 190651561 2555723 0 0 0 0 0 0 2107566 4591378 0 0 0 0 0 0
                final String[] items = line.trim().split(" +");
                // skip short lines and lines without an interface name followed by ':'
                if (line.length() > 9 && !line.contains("lo:") && line.indexOf(':') != -1) {
                    try {
                        tx += Long.parseLong(items[9]);
                        rx += Long.parseLong(items[1]);
                    }
                    catch (Exception e) {
                        // A line that fails to parse is skipped with a warning, and the other
                        // interfaces still count.
                        Log.w("3c.apps", "Failed to read interface " + items[0] + " traffic", e);
                    }
                }
            }
        }
        // Deltas compare against the totals of the previous call. For example, 1000 before and
        // 1500 now gives a txDelta of 500. On the first call the deltas equal the full totals,
        // since the totals start at 0.
        txDelta = tx - txTotal;
        rxDelta = rx - rxTotal;
        delta = txDelta + rxDelta;
        txTotal = tx;
        rxTotal = rx;
        total = tx + rx;
    }

    /**
     * The transport type is 0 for all, 1 for Wi-Fi, 2 for mobile and 3 for VPN. A zero endTime
     * means now, and a zero startTime means boot time. Other modes return without doing anything.
     */
    public final void queryUidStats(final int transportType, final long startTime, final long endTime) {
        // only in network stats mode (M) or /proc mode (0)
        if (mode != 0 && mode != Build.VERSION_CODES.M)
            return;
        SparseArray<UidTraffic> uidTrafficArray = new SparseArray<>();
        if (mode == Build.VERSION_CODES.M) {
            Context c = context;
            long currentTime = endTime;
            if (currentTime == 0)
                currentTime = new Date().getTime();
            long start = startTime;
            if (start == 0)
                start = currentTime - SystemClock.elapsedRealtime();

            // These three null slots remain only if an exception occurs before the switch, or if
            // the transport type is unknown. In either case no UIDs are added.
            NetworkStats[] networkStats = new NetworkStats[3];
            try {
                NetworkStatsManager nsm = (NetworkStatsManager) c.getSystemService(Context.NETWORK_STATS_SERVICE);
                TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm == null || nsm == null)
                    return;

                loadSubscriberIds(tm);
                int nb_id = subscriberIds.length;
                switch (transportType) {
                    case 0:
                        networkStats = new NetworkStats[1 + nb_id];
                        networkStats[0] = AlarmScheduler.queryWifiDetails(nsm, start, currentTime);
                        for (int i = 0; i < nb_id; i++)
                            networkStats[i + 1] = AlarmScheduler.queryMobileDetails(nsm, subscriberIds[i], start, currentTime);
                        break;
                    case 1:
                        networkStats = new NetworkStats[1];
                        networkStats[0] = AlarmScheduler.queryWifiDetails(nsm, start, currentTime);
                        break;
                    case 2:
                        networkStats = new NetworkStats[subscriberIds.length];
                        for (int i = 0; i < nb_id; i++)
                            networkStats[i] = AlarmScheduler.queryMobileDetails(nsm, subscriberIds[i], start, currentTime);
                        break;
                    case 3:
                        networkStats = new NetworkStats[1];
                        networkStats[0] = AlarmScheduler.queryVpnDetails(nsm, start, currentTime);
                        break;
                }
                AlarmScheduler.doNothing();

                // One bucket object is reused for every read, so its values are added to the sums
                // before the next getNextBucket call.
                NetworkStats.Bucket networkStatsBucket = AlarmScheduler.newBucket();

                for (int k = 0, len = networkStats.length; k < len; ++k) {
                    NetworkStats stats = networkStats[k];
                    if (stats == null) continue;

                    while (stats.hasNextBucket()) {
                        AndroidCompat.getNextBucket(stats, networkStatsBucket);
                        int uid = networkStatsBucket.getUid();
                        UidTraffic sum = uidTrafficArray.get(uid);
                        if (sum == null) {
                            sum = new UidTraffic();
                            uidTrafficArray.put(uid, sum);
                        }
                        sum.txBytes += networkStatsBucket.getTxBytes();
                        sum.rxBytes += networkStatsBucket.getRxBytes();
                    }
                }
            }
            catch (Throwable e) {
                Log.e("3c.apps", "Fail to retrieve network stats", e);
            }
            finally {
                // Every non-null stats object is closed, including after a failure.
                for (NetworkStats stats : networkStats) {
                    if (stats != null)
                        stats.close();
                }
            }
        }
        else {
            // The loop starts at index 1, which skips the first line of xt_qtaguid stats.
            ArrayList<String> xts = lib3c_root.rootDenied("/proc/net/xt_qtaguid/stats", lib3c_root.rootAvailable);
            if (xts != null) {
                int count = xts.size();
                for (int i=1; i<count; i++) {
                    String line = xts.get(i);
                    // lots of lines, eg:
                    // 0xa7a1de4 wlan0 0 45739 0 0 4 1262 0 0 0 0
                    // 0xa7a5134 p2p-wlan0-0 0 70216 0 0 5 339 0 0 0 0
                    String[] rx_tx  = line.trim().split(" +");
                    // Loopback and dummy interfaces are skipped. Field 1 is the interface, 3 the
                    // UID, 5 received bytes and 7 transmitted bytes.
                    if (line.length() > 7 && ! rx_tx[1].equals("lo") && ! rx_tx[1].startsWith("dummy")) {
                        int transport = transportType;
                        // A continue inside this switch moves on to the next line, which keeps
                        // only the interfaces whose prefix matches the transport.
                        switch (transport) {
                            case 0:
                            	break;
                            case 1:
                                if (! rx_tx[1].startsWith("wifi") &&
                                    ! rx_tx[1].startsWith("wlan"))
                                    continue;
                                break;
                            case 2:
                                if (! rx_tx[1].startsWith("rmnet") &&
                                    ! rx_tx[1].startsWith("r_rmnet"))
                                    continue;
                                break;
                            case 3:
                                if (! rx_tx[1].startsWith("tun"))
                                    continue;
                                break;
                        }

                        // A line whose fields do not parse is dropped without logging.
                        try {
                            int uid = Integer.parseInt(rx_tx[3]);
                            UidTraffic sum = uidTrafficArray.get(uid);
                            if (sum == null) {
                                sum = new UidTraffic();
                                uidTrafficArray.put(uid, sum);
                            }
                            sum.txBytes += Long.parseLong(rx_tx[7]);
                            sum.rxBytes += Long.parseLong(rx_tx[5]);
                        }
                        catch (Exception ignored) {
                        }
                    }
                }
            }
        }

        // copy values over
        int count = uidTrafficArray.size();
        // Existing UidTraffic objects are overwritten in place, so references already handed out
        // by getUidStats see the new values. UIDs missing from this query keep their old counts.
        for (int i=0; i<count; i++) {
            int uid = uidTrafficArray.keyAt(i);
            UidTraffic sum = uidTrafficArray.get(uid);
            UidTraffic original = uidStats.get(uid);
            if (original == null) {
                uidStats.put(uid, sum);
            }
            else {
                original.txBytes = sum.txBytes;
                original.rxBytes = sum.rxBytes;
            }
        }
    }

    @Override
    public final String toString() {
        // Values are joined by pipes in the order total, tx total, rx total, delta, tx delta, rx
        // delta.
        return "" + total + '|' + txTotal + '|' + rxTotal + '|' + delta + '|' + txDelta + '|' + rxDelta;
    }
}
