/*
 * Collects Wi-Fi and mobile traffic over a chosen period and draws it into the fragment's graphs.
 * doInBackground turns periodType into a startTime/endTime window and splits it into one interval
 * per ten pixels of screen width. For each interval it queries NetworkStatsManager, either summed
 * over the fragment's uid list or device-wide, and appends KiB values to four series.
 * onPostExecute reads those fields, so it depends on doInBackground having run first. It passes
 * every series to its graph view with the same interval and span.
 */
package app.core;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.SparseArray;

import ccc71.nm.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import lib3c.ui.graphs.widgets.lib3c_multi_graph_view;

public final class NetStatsTask extends BackgroundTask4 {
   public final Context context;
   public final GraphFragment fragment;
   /**
    * Sampling step in milliseconds; its final value is the window length divided by the column
    * count.
    */
   public long intervalMs;
   /**
    * Selects the window in doInBackground; values outside 0 to 10 are handled like 4.
    */
   public final int periodType;
   /**
    * Window bounds in epoch milliseconds; the constructor sets defaults and doInBackground may
    * replace either one.
    */
   public long startTime;
   public long endTime;
   /**
    * Each SparseArray holds a single GraphSeries under key 0 and is handed whole to setData.
    */
   public final SparseArray wifiSent = new SparseArray();
   public final SparseArray wifiReceived = new SparseArray();
   public final SparseArray mobileSent = new SparseArray();
   public final SparseArray mobileReceived = new SparseArray();

   public NetStatsTask(GraphFragment fragment, int periodType) {
      // endTime is now and startTime is now minus the time since boot, so the default window runs
      // from boot to construction.
      this.startTime = (this.endTime = (new Date()).getTime()) - SystemClock.elapsedRealtime();
      this.intervalMs = 3600000L;
      this.fragment = fragment;
      this.periodType = periodType;
      this.context = fragment.getContext();
   }

   @Override
   public final Object doInBackground(Object[] params) {
      int periodIndex = this.periodType;
      Context context = this.context;
      int startDay;
      Calendar cal;
      switch(periodIndex) {
      // Period 0 keeps the constructor's boot-to-now window.
      case 0:
         break;
      // Current plan cycle. Seconds and milliseconds (Calendar fields 13 and 14) are zeroed. If
      // today's day of month is before the plan start day, the month steps back by one. Example:
      // on the 10th with start day 15, start becomes the 15th of last month; on the 20th, it
      // becomes the 15th of this month.
      case 1:
         startDay = CommonUtils.getMobilePlanStartDay(context);
         cal = DateUtil.createCalendar(10, 0, 12, 0);
         cal.set(13, 0);
         cal.set(14, 0);
         if (cal.get(5) < startDay) {
            cal.add(2, -1);
         }

         cal.set(5, startDay);
         this.startTime = cal.getTimeInMillis();
         break;
      // Previous plan cycle: the cycle start worked out as in case 1 becomes endTime, and one
      // month earlier becomes startTime.
      case 2:
         startDay = CommonUtils.getMobilePlanStartDay(context);
         cal = DateUtil.createCalendar(10, 0, 12, 0);
         cal.set(13, 0);
         cal.set(14, 0);
         if (cal.get(5) < startDay) {
            cal.add(2, -1);
         }

         cal.set(5, startDay);
         this.endTime = cal.getTimeInMillis();
         cal.add(2, -1);
         this.startTime = cal.getTimeInMillis();
         break;
      // The last seven days up to now.
      case 3:
         cal = DateUtil.createCalendar(10, 0, 12, 0);
         cal.set(13, 0);
         cal.set(14, 0);
         cal.add(5, -7);
         this.startTime = cal.getTimeInMillis();
         break;
      // startTime comes from DateUtil.createCalendar(5, 1, 10, 0) with minutes, seconds and
      // milliseconds zeroed, and endTime stays at now. Any period outside 0 to 10 also lands here.
      case 4:
      default:
         cal = DateUtil.createCalendar(5, 1, 10, 0);
         cal.set(12, 0);
         cal.set(13, 0);
         cal.set(14, 0);
         this.startTime = cal.getTimeInMillis();
         break;
      // Same as case 4, but the calendar is built with 6 as its first argument.
      case 5:
         cal = DateUtil.createCalendar(6, 1, 10, 0);
         cal.set(12, 0);
         cal.set(13, 0);
         cal.set(14, 0);
         this.startTime = cal.getTimeInMillis();
         break;
      // The seven days before the last seven: endTime is seven days back and startTime fourteen
      // days back.
      case 6:
         cal = DateUtil.createCalendar(10, 0, 12, 0);
         cal.set(13, 0);
         cal.set(14, 0);
         cal.add(5, -7);
         this.endTime = cal.getTimeInMillis();
         cal.add(5, -7);
         this.startTime = cal.getTimeInMillis();
         break;
      // The month before the case 4 start: that start becomes endTime, and one month earlier
      // becomes startTime.
      case 7:
         cal = DateUtil.createCalendar(5, 1, 10, 0);
         cal.set(12, 0);
         cal.set(13, 0);
         cal.set(14, 0);
         this.endTime = cal.getTimeInMillis();
         cal.add(2, -1);
         this.startTime = cal.getTimeInMillis();
         break;
      // Cases 8 and 9 reach back three and six months from now.
      case 8:
         cal = DateUtil.createCalendar(10, 0, 12, 0);
         cal.set(13, 0);
         cal.set(14, 0);
         cal.add(2, -3);
         this.startTime = cal.getTimeInMillis();
         break;
      case 9:
         cal = DateUtil.createCalendar(10, 0, 12, 0);
         cal.set(13, 0);
         cal.set(14, 0);
         cal.add(2, -6);
         this.startTime = cal.getTimeInMillis();
         break;
      // The year before the case 5 start: that start becomes endTime, and one year earlier becomes
      // startTime.
      case 10:
         cal = DateUtil.createCalendar(6, 1, 10, 0);
         cal.set(12, 0);
         cal.set(13, 0);
         cal.set(14, 0);
         this.endTime = cal.getTimeInMillis();
         cal.add(1, -1);
         this.startTime = cal.getTimeInMillis();
      }

      long spanMinutes = (this.endTime - this.startTime) / 60000L;
      if (spanMinutes < 2880L) {
         this.intervalMs = 3600000L;
      } else if (spanMinutes < 11520L) {
         this.intervalMs = 7200000L;
      } else if (spanMinutes < 46080L) {
         this.intervalMs = 21600000L;
      } else {
         this.intervalMs = 86400000L;
      }

      // One sample per 10 pixels of screen width
      int columns = this.fragment.getResources().getDisplayMetrics().widthPixels / 10;
      // Example: a 1080-pixel width gives 108 columns, and a seven-day window of 604,800,000 ms
      // then gives an interval of 5,600,000 ms.
      this.intervalMs = (this.endTime - this.startTime) / (long)columns;
      // Without a NetworkStatsManager the series stay empty, and onPostExecute gives each graph a
      // 0 to 1 range.
      NetworkStatsManager netStatsManager = (NetworkStatsManager)context.getSystemService("netstats");
      // Sent series use kind 1 and received series use kind 2.
      GraphSeries wifiSentSeries = new GraphSeries();
      wifiSentSeries.kind = 1;
      wifiSentSeries.title = this.fragment.getString(R.string.text_wifi) + " - " + this.fragment.getString(R.string.text_sent);
      wifiSentSeries.color = AppHelper.getUsageColor();
      this.wifiSent.put(0, wifiSentSeries);
      GraphSeries wifiReceivedSeries = new GraphSeries();
      wifiReceivedSeries.kind = 2;
      wifiReceivedSeries.title = this.fragment.getString(R.string.text_wifi) + " - " + this.fragment.getString(R.string.text_received);
      wifiReceivedSeries.color = AppHelper.getUsageColor();
      this.wifiReceived.put(0, wifiReceivedSeries);
      GraphSeries mobileSentSeries = new GraphSeries();
      mobileSentSeries.kind = 1;
      mobileSentSeries.title = this.fragment.getString(R.string.text_mobile) + " - " + this.fragment.getString(R.string.text_sent);
      mobileSentSeries.color = AppHelper.getUsageColor();
      this.mobileSent.put(0, mobileSentSeries);
      GraphSeries mobileReceivedSeries = new GraphSeries();
      mobileReceivedSeries.kind = 2;
      mobileReceivedSeries.title = this.fragment.getString(R.string.text_mobile) + " - " + this.fragment.getString(R.string.text_received);
      mobileReceivedSeries.color = AppHelper.getUsageColor();
      this.mobileReceived.put(0, mobileReceivedSeries);
      if (netStatsManager != null) {
         // Any exception from a query ends sampling early; the series keep the values added so far
         // and are still drawn.
         try {
            long currentTime = this.startTime;

            // One sample per interval from startTime, so the example above gives 108 samples. When
            // the window is not a multiple of the interval, the last interval runs past endTime.
            while(currentTime < this.endTime) {
               ArrayList uids = this.fragment.uids;
               if (uids != null) {
                  // With a uid list, each uid is queried per interval and the buckets of all
                  // uids are summed, so each interval adds one value per series.
                  long wifiTx = 0, wifiRx = 0, mobileTx = 0, mobileRx = 0;
                  for (Integer uid : (ArrayList<Integer>) uids) {
                     NetworkStats stats1 = AlarmScheduler.queryWifiDetailsForUid(netStatsManager, currentTime, currentTime + this.intervalMs, uid);
                     NetworkStats stats2 = AlarmScheduler.queryMobileDetailsForUid(netStatsManager, currentTime, currentTime + this.intervalMs, uid);
                     AlarmScheduler.doNothing();
                     NetworkStats.Bucket bucket;

                     // Sent series take TX bytes and received series take RX bytes, both here and
                     // in the device branch below.
                     for(bucket = AlarmScheduler.newBucket(); stats1.getNextBucket(bucket); wifiRx += bucket.getRxBytes()) {
                        wifiTx += bucket.getTxBytes();
                     }

                     // The Bucket from the Wi-Fi loop is reused here, and getNextBucket refills it
                     // for each mobile bucket.
                     while(stats2.getNextBucket(bucket)) {
                        mobileTx += bucket.getTxBytes();
                        mobileRx += bucket.getRxBytes();
                     }

                     // Both stats are closed for each uid before the next uid is queried.
                     stats1.close();
                     stats2.close();
                  }
                  // Bytes become KiB by integer division and are then cast to int, so 5,000 bytes
                  // adds 4.
                  wifiSentSeries.values.add((int)(wifiTx / 1024L));
                  wifiReceivedSeries.values.add((int)(wifiRx / 1024L));
                  mobileSentSeries.values.add((int)(mobileTx / 1024L));
                  mobileReceivedSeries.values.add((int)(mobileRx / 1024L));
               } else {
                  // Device-wide case: the Wi-Fi summary feeds the Wi-Fi series and the device
                  // summary feeds the mobile series.
                  NetworkStats.Bucket bucket = AlarmScheduler.queryWifiSummary(netStatsManager, currentTime, currentTime + this.intervalMs);
                  NetworkStats.Bucket bucket2 = AlarmScheduler.queryDeviceSummary(netStatsManager, currentTime, currentTime + this.intervalMs);
                  wifiSentSeries.values.add((int)(bucket.getTxBytes() / 1024L));
                  wifiReceivedSeries.values.add((int)(bucket.getRxBytes() / 1024L));
                  mobileSentSeries.values.add((int)(bucket2.getTxBytes() / 1024L));
                  mobileReceivedSeries.values.add((int)(bucket2.getRxBytes() / 1024L));
               }

               currentTime += this.intervalMs;
            }
         } catch (Exception ignored) {
         }
      }

      // The result is unused; onPostExecute reads the task's fields instead.
      return null;
   }

   @Override
   public final void onPostExecute(Object result) {
      // Clears the fragment's loading flag and hides the spinner (8 is View.GONE) before filling
      // the graphs.
      this.fragment.loading = false;
      this.fragment.rootView.findViewById(R.id.graph1_loading).setVisibility(8);
      lib3c_multi_graph_view graph1 = (lib3c_multi_graph_view)this.fragment.rootView.findViewById(R.id.graph1);
      // All four graph views get the same settings, data shape and range rule and differ only in
      // their series.
      graph1.setHideLevel(0.0F);
      graph1.setUnitKB(true);
      graph1.setStackMode(true);
      graph1.setDMYMode(true);
      graph1.setGraph(2);
      // true draws these key-0 series; interval and span are passed in seconds, the interval cast
      // to int before dividing.
      graph1.setData(this.wifiSent, true, (int)this.intervalMs / 1000, (int)((this.endTime - this.startTime) / 1000L), ((GraphSeries)this.wifiSent.get(0)).title, new Date(this.startTime));
      // An empty series gets range 0 to 1; otherwise 0, 0 is passed.
      if (((GraphSeries)this.wifiSent.get(0)).values.size() == 0) {
         graph1.setMinMax(0, 1);
      } else {
         graph1.setMinMax(0, 0);
      }

      graph1.shiftTo(0.0F);
      graph1.setZoomFactor(1.0F);
      graph1.updateScale();
      lib3c_multi_graph_view graph1b = (lib3c_multi_graph_view)this.fragment.rootView.findViewById(R.id.graph1b);
      graph1b.setHideLevel(0.0F);
      graph1b.setUnitKB(true);
      graph1b.setStackMode(true);
      graph1b.setDMYMode(true);
      graph1b.setGraph(2);
      graph1b.setData(this.wifiReceived, true, (int)this.intervalMs / 1000, (int)((this.endTime - this.startTime) / 1000L), ((GraphSeries)this.wifiReceived.get(0)).title, new Date(this.startTime));
      if (((GraphSeries)this.wifiReceived.get(0)).values.size() == 0) {
         graph1b.setMinMax(0, 1);
      } else {
         graph1b.setMinMax(0, 0);
      }

      graph1b.shiftTo(0.0F);
      graph1b.setZoomFactor(1.0F);
      graph1b.updateScale();
      // Without telephony the mobile graphs are hidden (8, View.GONE) and left unfilled; with it
      // they are filled and shown (0, View.VISIBLE).
      if (AppHelper.hasTelephony(this.context)) {
         lib3c_multi_graph_view graph2 = (lib3c_multi_graph_view)this.fragment.rootView.findViewById(R.id.graph2);
         graph2.setHideLevel(0.0F);
         graph2.setUnitKB(true);
         graph2.setStackMode(true);
         graph2.setDMYMode(true);
         graph2.setGraph(2);
         graph2.setData(this.mobileSent, true, (int)this.intervalMs / 1000, (int)((this.endTime - this.startTime) / 1000L), ((GraphSeries)this.mobileSent.get(0)).title, new Date(this.startTime));
         if (((GraphSeries)this.mobileSent.get(0)).values.size() == 0) {
            graph2.setMinMax(0, 1);
         } else {
            graph2.setMinMax(0, 0);
         }

         graph2.shiftTo(0.0F);
         graph2.setZoomFactor(1.0F);
         graph2.updateScale();
         lib3c_multi_graph_view graph2b = (lib3c_multi_graph_view)this.fragment.rootView.findViewById(R.id.graph2b);
         graph2b.setHideLevel(0.0F);
         graph2b.setUnitKB(true);
         graph2b.setStackMode(true);
         graph2b.setDMYMode(true);
         graph2b.setGraph(2);
         graph2b.setData(this.mobileReceived, true, (int)this.intervalMs / 1000, (int)((this.endTime - this.startTime) / 1000L), ((GraphSeries)this.mobileReceived.get(0)).title, new Date(this.startTime));
         if (((GraphSeries)this.mobileReceived.get(0)).values.size() == 0) {
            graph2b.setMinMax(0, 1);
         } else {
            graph2b.setMinMax(0, 0);
         }

         graph2b.shiftTo(0.0F);
         graph2b.setZoomFactor(1.0F);
         graph2b.updateScale();
         this.fragment.rootView.findViewById(R.id.graph2).setVisibility(0);
         this.fragment.rootView.findViewById(R.id.graph2b).setVisibility(0);
      } else {
         this.fragment.rootView.findViewById(R.id.graph2).setVisibility(8);
         this.fragment.rootView.findViewById(R.id.graph2b).setVisibility(8);
      }

   }
}
