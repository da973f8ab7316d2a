/*
 * Totals the mobile data sent and received since the start of the current plan cycle. Each update
 * builds the cycle start from the configured start day, queries NetworkStatsManager for each
 * subscriber ID from that start up to now, adds transmit and receive bytes, and stores the sum in
 * apn_total_consumed. On API levels below 23, without usage access, or on any failure, the stored
 * total is 0.
 */
package lib3c.widgets.network;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.core.AppHelper;
import app.core.AppInfoUtils;
import app.core.CommonUtils;
import app.core.DateUtil;
import app.core.NetworkUsage;
import core.NetworkStatsHelper;

import java.util.Calendar;
import java.util.Date;

import lib3c.lib3c_root;
import lib3c.widgets.sources.lib3c_data_source;

public class lib3c_data_source_network_cycle extends lib3c_data_source {
    public NetworkUsage net;
    
    public long apn_total_consumed;
    public long wifi_total_consumed;

    @Override
    public void update(Context context) {
        // Created on the first update; its context supplies the system services and its subscriber
        // IDs drive the queries.
        if (net == null)
            net = new NetworkUsage(lib3c_root.getContext());

        // fetch APN data since the start day of the current plan cycle
        int day = CommonUtils.getMobilePlanStartDay(context);
        Calendar cal = DateUtil.createCalendar(10, 0, 12, 0);
        // Clearing seconds and milliseconds makes the start time land on an exact minute.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // If the calendar's day is before the start day, the cycle began last month. For example,
        // with a start day of 15 on the 10th, it steps back one month and then sets day 15.
        if (cal.get(Calendar.DAY_OF_MONTH) < day)
            cal.add(Calendar.MONTH, -1);
        // Calendar is lenient by default, so a start day beyond the month's length rolls forward;
        // for example, day 31 in a 30-day month becomes the 1st of the next month.
        cal.set(Calendar.DAY_OF_MONTH, day);
        long startTime = cal.getTimeInMillis();
        long endTime = new Date().getTime();
        Context statsContext = net.context;
        long total = 0L;
        // NetworkStatsManager exists from API 23, and its queries need usage-stats access.
        if (AppHelper.isSdkAtLeast(23) && AppInfoUtils.hasUsageStatsAccess(lib3c_root.getContext())) {
            try {
                NetworkStatsManager statsManager = (NetworkStatsManager) statsContext.getSystemService("netstats");
                TelephonyManager phone = (TelephonyManager) statsContext.getSystemService("phone");
                if (phone != null && statsManager != null) {
                    net.loadSubscriberIds(phone);
                    String[] ids = net.subscriberIds;
                    int count = ids.length;
                    NetworkStats.Bucket[] spareBuckets = new NetworkStats.Bucket[count + 2];
                    NetworkStats.Bucket[] buckets = new NetworkStats.Bucket[ids.length];
                    for (int i = 0; i < count; i++)
                        buckets[i] = NetworkStatsHelper.queryBucket(statsManager, net.subscriberIds[i], startTime, endTime);
                    long tx = 0L;
                    long rx = 0L;
                    for (NetworkStats.Bucket bucket : buckets) {
                        // Null buckets are skipped and add nothing.
                        if (bucket != null) {
                            tx += bucket.getTxBytes();
                            rx += bucket.getRxBytes();
                        }
                    }
                    total = tx + rx;
                }
            } catch (Throwable e) {
                // A failure is logged and leaves total at 0, because total is only set at the end
                // of the try block.
                Log.e("3c.apps", "Fail to retrieve network stats", e);
            }
        }
        // Always assigned, so a failed or disallowed update resets the value to 0 instead of
        // keeping the previous total.
        apn_total_consumed = total;
    }

    @Override
    public void enable(int delta) {
        // nothing
    }

    @Override
    public boolean isBattery() {
        return false;
    }
}
