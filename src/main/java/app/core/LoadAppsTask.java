/*
 * Loads per-uid network traffic for the fragment's chosen period in the background, then builds
 * the fragment's app list from it. doInBackground turns owner.period into a start and end time and
 * queries uid stats. Each uid becomes an AppEntry with label, icon and app info, while received
 * and sent bytes are summed into rxTotal and txTotal. onPostExecute stores the sorted entries on
 * the fragment and builds a fresh AppListAdapter. It saves the ListView state before setting that
 * adapter and restores it afterwards, then shows the totals.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ccc71.nm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

final public class LoadAppsTask extends BackgroundTask4 {
   /**
    * Filled on the background thread and handed to the fragment in onPostExecute.
    */
   public final ArrayList entries = new ArrayList();
   /**
    * Sums over every queried uid, including uids that shouldSkip later leaves out of entries.
    */
   public long rxTotal = 0L;
   public long txTotal = 0L;
   public final AppListFragment fragment;

   public LoadAppsTask(AppListFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   final public Object doInBackground(Object[] params) {
      final AppListFragment owner = this.fragment;
      final Context context = owner.getAppContext();
      final NetworkUsage usageQuery = new NetworkUsage(context);
      if (owner.marshmallowOrLater)
         usageQuery.mode = 23;

      long startTime = 0L;
      long endTime = 0L;
      int period = owner.period;

      // In the Calendar calls below, field 1 is YEAR, 2 MONTH, 5 DAY_OF_MONTH, 6 DAY_OF_YEAR, 12
      // MINUTE, 13 SECOND and 14 MILLISECOND. A period with no case leaves both times at 0.
      switch (period) {
         default:
            break;

         case 1: {
            final int monthlyDatePlanMonth = CommonUtils.getMobilePlanStartDay(context);
            endTime = 0L;
            final Calendar endCal = DateUtil.getCalendar(10, 0, 12, 0);
            endCal.set(13,0);
            endCal.set(14,0);

            // Finds the latest plan start on or before today. Example: on the 3rd with a plan
            // start day of 15, 3 < 15 so the month steps back one, then the day is set to 15,
            // giving the 15th of last month. endTime stays 0.
            if (endCal.get(5) < monthlyDatePlanMonth) {
               endCal.add(2,-1);
            }

            endCal.set(5,monthlyDatePlanMonth);
            startTime = endCal.getTimeInMillis();
            break;
         }

         // Previous plan cycle. The end is the current cycle's start, found as in case 1, and the
         // start is one month earlier. Example: end on the 15th of last month, start on the 15th
         // of the month before.
         case 2: {
            final int monthlyDatePlan = CommonUtils.getMobilePlanStartDay(context);
            final Calendar calMonthly = DateUtil.getCalendar(10, 0, 12, 0);
            calMonthly.set(13,0);
            calMonthly.set(14,0);
            if (calMonthly.get(5) < monthlyDatePlan) {
               calMonthly.add(2,-1);
            }


            calMonthly.set(5,monthlyDatePlan);
            endTime = calMonthly.getTimeInMillis();
            calMonthly.add(2,-1);
            startTime = calMonthly.getTimeInMillis();
            break;
         }

         // Starts 7 days back; endTime stays 0.
         case 3: {
            final Calendar calendar = DateUtil.getCalendar(10, 0, 12, 0);
            calendar.set(13,0);
            calendar.set(14,0);
            calendar.add(5, -7);
            endTime = 0L;
            startTime = calendar.getTimeInMillis();
            break;
         }

         // The start is the calendar from getCalendar(5, 1, 10, 0) with minutes, seconds and
         // milliseconds cleared; endTime stays 0. Case 7 uses this same point as its end.
         case 4: {
            Calendar calendar = DateUtil.getCalendar(5, 1, 10, 0);
            calendar.set(12, 0);
            calendar.set(13, 0);
            calendar.set(14, 0);
            endTime = 0L;
            startTime = calendar.getTimeInMillis();
            break;
         }

         // Like case 4 but built from getCalendar(6, 1, 10, 0); case 10 uses this point as its
         // end.
         case 5: {
            Calendar calendar = DateUtil.getCalendar(6, 1, 10, 0);
            calendar.set(12, 0);
            calendar.set(13, 0);
            calendar.set(14, 0);
            endTime = 0L;
            startTime = calendar.getTimeInMillis();
            break;
         }

         // The end is 7 days back and the start 14 days back, so the range spans exactly seven
         // days.
         case 6: {
            Calendar calendar = DateUtil.getCalendar(10, 0, 12, 0);
            calendar.set(13,0);
            calendar.set(14,0);
            calendar.add(5, -7);
            endTime = calendar.getTimeInMillis();
            calendar.add(5, -7);
            startTime = calendar.getTimeInMillis();
            break;
         }

         // The end is case 4's start point, and the start is one month before it.
         case 7: {
            final Calendar calendar = DateUtil.getCalendar(5, 1, 10, 0);
            calendar.set(12, 0);
            calendar.set(13, 0);
            calendar.set(14, 0);
            endTime = calendar.getTimeInMillis();
            calendar.add(2, -1);
            startTime = calendar.getTimeInMillis();
            break;
         }

         // The start is 3 months back here and 6 months back in case 9; endTime stays 0 in both.
         case 8: {
            final Calendar calendar = DateUtil.getCalendar(10, 0, 12, 0);
            calendar.set(13, 0);
            calendar.set(14, 0);
            calendar.add(2, -3);
            endTime = 0L;
            startTime = calendar.getTimeInMillis();
            break;
         }

         case 9: {
            final Calendar calendar;
            calendar = DateUtil.getCalendar(10, 0, 12, 0);
            calendar.set(13,0);
            calendar.set(14,0);
            calendar.add(2, -6);
            endTime = 0L;
            startTime = calendar.getTimeInMillis();
            break;
         }

         // The end is case 5's start point, and the start is one year before it.
         case 10: {
            final Calendar calendar = DateUtil.getCalendar(6, 1, 10, 0);
            calendar.set(12, 0);
            calendar.set(13, 0);
            calendar.set(14, 0);
            endTime = calendar.getTimeInMillis();
            calendar.add(1, -1);
            startTime = calendar.getTimeInMillis();
            break;
         }
      }

      usageQuery.queryUidStats(owner.statsType, startTime, endTime);

      final ArrayList<Integer> uids = new ArrayList<Integer>();
      final SparseArray<UidTraffic> uidStats = usageQuery.uidStats;
      // Collects the keys of uidStats, which are the uids handled below.
      for (int i = 0, j = uidStats.size(); i < j; ++i)
         uids.add(uidStats.keyAt(i));

      for (Integer uid : uids) {
         // Stopping cancels the task and leaves the loop. The sort and the removal from
         // runningTasks below still run on the entries gathered so far.
         if (owner.shouldStop()) {
            cancel(true);
            break;
         }

         final AppEntry entry = new AppEntry(owner);
         entry.uid = uid;

         UidTraffic u = usageQuery.getUidStats(uid);
         entry.rxBytes = u.rxBytes;
         entry.txBytes = u.txBytes;
         rxTotal += entry.rxBytes;
         txTotal += entry.txBytes;

         // getUidLabel returns the label at index 0 and the package name at index 1.
         String[] label_pkg = DrawableUtils.getUidLabel(context, entry.uid);
         entry.info = new BaseAppInfo();
         entry.info.label = label_pkg[0];
         entry.info.packageName = label_pkg[1];

         // The cached icon is used first. Without one, a label containing kernel in any letter
         // case gets the kernel icon, and any other label gets the generic icon.
         if (owner.database != null)
            entry.info.icon = owner.database.getCachedIcon(entry.info.packageName, null);
         if (entry.info.icon == null) {
            if (entry.info.label.toLowerCase().contains("kernel"))
               entry.info.icon = DrawableUtils.getDrawableSafe(context, R.drawable.kernel64);
            else
               entry.info.icon = DrawableUtils.getDrawableSafe(context, R.drawable.icon64);
         }

         // enabled is set only when application info is found for the package; otherwise it keeps
         // its default.
         entry.info.appInfo = AppInfoUtils.getApplicationInfo2(context, entry.info.packageName);
         if (entry.info.appInfo != null)
            entry.info.enabled = AppInfoUtils.isSystemApp(entry.info.appInfo);

         if (owner.shouldSkip(entry.info))
            continue;

         entries.add(entry);
      }

      // The order comes from AppEntry's own comparison.
      Collections.sort(entries);

      owner.runningTasks.remove(this);

      return null;
   }

   @Override
   final public void onPostExecute(Object unused) {
      final AppListFragment owner = this.fragment;
      View fragmentRoot = owner.rootView;
      fragmentRoot.findViewById(R.id.progress_indicator).setVisibility(View.GONE);

      ListView list = fragmentRoot.findViewById(R.id.apps_table);
      // The state is saved before setAdapter and restored after it, so the list's saved state is
      // reapplied on top of the new adapter.
      Bundle savedState = UiHelper.saveListViewState(list);
      owner.loadedEntries = this.entries;

      ArrayList entries = owner.loadedEntries;
      AppListAdapter adapter = new AppListAdapter();
      adapter.entries = new ArrayList();
      adapter.groups = new HashMap();
      adapter.fragmentRef = new WeakReference(owner);
      adapter.activity = owner.getActivity();
      adapter.userColor = AppHelper.getUserColor();
      adapter.systemColor = AppHelper.getSystemColor();
      adapter.kernelColor = AppHelper.getKernelColor();

      BaseAppInfo info = null;
      // An entry with info becomes a row. An entry without info joins the group of the nearest
      // earlier entry that had info, and one before any such entry is dropped. Every entry built
      // in doInBackground has info, so each becomes a row.
      for (int i = 0; i < entries.size(); ++i) {
         AppEntry entry = (AppEntry) entries.get(i);
         if (entry.info != null) {
            adapter.entries.add(entry);
            info = entry.info;
         } else if (info != null) {
            ArrayList cmds = (ArrayList) adapter.groups.get(info);
            if (cmds == null) {
               cmds = new ArrayList();
               adapter.groups.put(info, cmds);
            }
            cmds.add(entry);
         }
      }

      adapter.notifyDataSetChanged();

      list.setAdapter(adapter);

      UiHelper.restoreListViewState(list, savedState);
      adapter.notifyDataSetChanged();
      TextView rx = fragmentRoot.findViewById(R.id.rx);
      if (rx != null) {
         // Layouts with an rx view show received and sent bytes separately; other layouts use a
         // single total view.
         rx.setText(DateFormats.formatSize(0, 2, this.rxTotal));
         ((TextView)fragmentRoot.findViewById(R.id.tx)).setText(DateFormats.formatSize(0, 2,  txTotal));
      }
      else {
         TextView total = fragmentRoot.findViewById(R.id.total);
         int period = owner.totalPeriod;
         // totalPeriod 1 shows sent bytes only, 2 shows received bytes only, and any other value
         // shows both summed. Example: rx 300 and tx 200 with totalPeriod 0 shows 500.
         long value = (period != 1) ? ((period != 2) ? rxTotal + txTotal : rxTotal) : txTotal;
         total.setText(DateFormats.formatSize(0, 2, value));
      }

      // A LayoutListener with kind 0 is attached to the root's global layout events.
      fragmentRoot.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, 0));
   }
}
