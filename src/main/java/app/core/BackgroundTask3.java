/*
 * Runs one of ten jobs off the UI path, chosen by the mode set at construction, and then finishes
 * it in onPostExecute, which switches on the same mode number. Each mode expects target to be a
 * particular type and casts it without a check, so the constructor's mode and target must agree.
 * The jobs cover ad SDK start-up, delayed fragment reloads, deleting an init.d script with root,
 * checking the init.d directory, checking root, overlay widget refresh, committing preferences,
 * building the app selection list, and a theme reset with activity recreation. Results travel
 * through fields on the target or through static holders such as ScriptStatus and AppHelper.
 */
package app.core;

import core.SupportHelper;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;

import ccc71.nm.R;

import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib3c.lib3c_root;
import lib3c.notifications.activities.lib3c_download_packs;
import lib3c.overlay.widget.service.lib3c_overlay_widget_service;
import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.select_apps.apps_selection;
import lib3c.ui.widgets.lib3c_check_box;
import lib3c.widgets.data.lib3c_widget_data;

public final class BackgroundTask3 extends BackgroundTask4<Void, Void, Void> {

	/**
	 * Mode 0 is the ad-initialisation job that the Activity constructor selects.
	 */
	public static final int DEFAULT_MODE = 0;

	// Selects which job this task performs
	public final int mode;
	/**
	 * The mode's input and output object, cast per mode: Activity (0), LegacyNetworkCallback (1,
	 * 3), NetworkCallbackHolder (2), ScriptInstaller (4), BooleanCallback (5),
	 * lib3c_download_packs (6), RefreshTask (7), PreferenceEditor (8), apps_selection (9) and
	 * Context for any other value.
	 */
	public final Object target;

	/**
	 * Selects mode 0, which starts the mobile ads SDK for the given activity and does nothing
	 * after it.
	 */
	public BackgroundTask3(final Activity activity) {
		this.mode = 0;
		this.target = activity;
	}

	/**
	 * Selects mode 8 so the editor is committed off the UI path; the argument passed to super is
	 * kept exactly as it stands.
	 */
	public BackgroundTask3(final PreferenceEditor editor) {
		super(-1);
		this.mode = 8;
		this.target = editor;
	}

	/**
	 * Generic form for every other job; the caller must pass a target of the type the chosen mode
	 * casts to.
	 */
	public BackgroundTask3(final Object target, final int mode) {
		this.mode = mode;
		this.target = target;
	}

	/**
	 * Holds no return value; every branch returns null, and results are left on target or on
	 * static fields for onPostExecute to read.
	 */
	@Override
	public Void doInBackground(final Void... params) {
		switch (mode) {
		case 0: {
			final Activity activity = (Activity) target;
			MobileAds.initialize(activity, new AdsInitListener(activity));
		}
		return null;
		case 1: {
			// Modes 1 to 3 only wait 100 ms here, which delays the fragment reload done in
			// onPostExecute.
			SystemClock.sleep(100);
		}
		return null;
		case 2: {
			SystemClock.sleep(100);
		}
		return null;
		case 3: {
			SystemClock.sleep(100);
		}
		return null;
		case 4: {
			// The shared lock keeps this delete from overlapping other holders of
			// ScriptInstaller.lock; inside it the mount is made writable, the file deleted, then
			// the mount restored, with both remounts skipped when scripts live in the su
			// directory.
			synchronized (ScriptInstaller.lock) {
				if (AppHelper.openFileSource(((ScriptInstaller) target).scriptPath).exists()) {
					if (!ScriptInstaller.usesSuDirectory)
						lib3c_root.remount(((ScriptInstaller) target).scriptPath, true);
					lib3c_root.deleteFile(((ScriptInstaller) target).scriptPath, false);
					if (!ScriptInstaller.usesSuDirectory)
						lib3c_root.remount(((ScriptInstaller) target).scriptPath, false);
				} else
					Log.e("3c.control", "init.d file doesn't exist " + ((ScriptInstaller) target).scriptPath);
			}
		}
		return null;
		case 5: {
			// Sets scriptExists only when the directory exists and never clears it, so a value
			// left true by an earlier run stays true; finished is set in either case.
			final File scriptsDir = new File(ScriptInstaller.getInitDirectory());
			if (scriptsDir.exists())
				ScriptStatus.scriptExists = true;
			ScriptStatus.finished = true;
		}
		return null;
		case 6: {
			lib3c_root.checkRoot();
		}
		return null;
		case 7: {
			// Refreshes the overlay's data sources while its view is attached; once the view is
			// gone it stops and drops the refresh timer and cancels this task.
			final RefreshTask holder = (RefreshTask) target;
			final lib3c_overlay_widget_service overlay = holder.service;
			if (overlay.widgetView != null)
				overlay.dataSources.updateAll();
			else {
				overlay.refreshTimer.cancel();
				holder.service.refreshTimer = null;
				this.cancel(false);
			}
		}
			return null;
		case 8: {
			((PreferenceEditor) target).commit();
		}
		return null;
		case 9: {
			final apps_selection activity = (apps_selection) target;
			final Context ctxt = activity.getApplicationContext();
			// Flag 0 requests no extra metadata; each returned ApplicationInfo becomes a
			// StateHolder unless it is skipped as this app's own package.
			final List<ApplicationInfo> info = activity.getPackageManager().getInstalledApplications(0);
			// A null selection counts as zero entries, so no app starts enabled.
			final int selectionSize = activity.selection != null ? activity.selection.length : 0;
			final int count = info.size();
			activity.apps = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				if (activity.excludeSelf && info.get(i).packageName.equals(activity.getApplicationContext().getApplicationInfo().packageName))
					continue;
				final StateHolder holder = new StateHolder();
				holder.appInfo = info.get(i);
				holder.systemApp = AppInfoUtils.isSystemApp(holder.appInfo);
				holder.label = AppInfoUtils.getAppLabel(ctxt, holder.appInfo);
				holder.packageName = holder.appInfo.packageName;
				// Linear scan of the selection for each app; for example 3 selected names against
				// 200 apps costs up to 600 string comparisons.
				if (activity.selection != null) {
					for (int i2 = 0; i2 < selectionSize; i2++) {
						if (activity.selection[i2].equals(holder.packageName)) {
							holder.enabled = true;
							break;
						}
					}
				}
				activity.apps.add(holder);
			}
			// Sorts by StateHolder's natural ordering, so list order depends on its compareTo.
			Collections.sort(activity.apps);
		}
		return null;
		// Any mode other than 0 to 9 clears the cached theme colours, icon sets and shortcut list,
		// so later lookups rebuild them from the current settings in the Context target.
		default: {
			// Drop cached theme values and reload them
			AppHelper.tabColor = null;
			AppHelper.usageColor = null;
			AppHelper.userColor = null;
			AppHelper.systemColor = null;
			AppHelper.kernelColor = null;
			AppHelper.iconThemeSetOne = null;
			AppHelper.iconThemeSetTwo = null;
			AppHelper.lightTheme = null;
			UiHelper.shortcuts = new SettingsItem[0];
			IconHelper.reset((Context) target);
		}
		return null;
		}
	}

	/**
	 * Mode 0 drops progress updates; every other mode passes them to the parent class.
	 */
	@Override
	public void onProgressUpdate(final Void... values) {
		switch (mode) {
		case 0:
			break; // Progress updates are ignored in this mode
		default: {
			super.onProgressUpdate(values);
		}
		break;
		}
	}

	@Override
	public void onPostExecute(final Void result) {
		switch (mode) {
		case 0:
			break; // Do nothing
		case 1: {
			// The fragment is held by reference and may be gone by now; it reloads only when
			// present and isActivityGone() is false.
			final DnsFragment frag = (DnsFragment) ((LegacyNetworkCallback) target).fragmentRef.get();
			if (frag != null && !frag.isActivityGone())
				frag.loadDnsData();
		}
		break;
		case 2: {
			// Same rule as mode 1, but the fragment comes from NetworkCallbackHolder's reference
			// without a cast.
			final DnsFragment frag = ((NetworkCallbackHolder) target).fragment.get();
			if (frag != null && !frag.isActivityGone())
				frag.loadDnsData();
		}
		break;
		case 3: {
			final VpnTetherFragment vpnFrag = (VpnTetherFragment) ((LegacyNetworkCallback) target).fragmentRef.get();
			if (vpnFrag != null && !vpnFrag.isActivityGone())
				vpnFrag.refreshState();
		}
		break;
		case 4: {
			// The delete in doInBackground swallows its outcome, so success is judged here: if the
			// script file still exists afterwards, a failure toast is shown.
			final ScriptInstaller scriptInstaller = (ScriptInstaller) target;
			final String initd = scriptInstaller.scriptPath;
			final File init = new File(initd);
			if (init.exists())
				SupportHelper.showToastRes(scriptInstaller.context, R.string.text_op_failed);
		}
		break;
		case 5: {
			// Reports scriptExists as computed in doInBackground; a null callback means nobody
			// waits for the result.
			final BooleanCallback callback = (BooleanCallback) target;
			if (callback != null)
				callback.onResult(ScriptStatus.scriptExists);
		}
		break;
		case 6: {
			final lib3c_download_packs activity = (lib3c_download_packs) target;
			// Without root (or the pseudo shell) the package receiver is registered once, on the
			// first resume; &= means a flag already false never turns back on here.
			activity.receiverPending &= !lib3c_root.rootAvailable & !lib3c_root.pseudoShellActive;
			if (!activity.receiverPending) {
				final NotificationPacksTask task = new NotificationPacksTask(activity, true);
				task.executeUI();
			} else {
				// Listens for newly added packages on the package data scheme, stores the scroll
				// offset, swaps in the download layout, then loads the packs with false instead of
				// true.
				final IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
				filter.addDataScheme("package");
				activity.packageReceiver = new DispatchReceiver(activity);
				activity.registerReceiver(activity.packageReceiver, filter);
				activity.receiverPending = false;

				final ScrollView sv_list = activity.findViewById(R.id.sv_list);
				activity.scrollPosition = sv_list.getScrollY();

				final TableLayout package_list = activity.findViewById(R.id.package_list);
				activity.setContentView(R.layout.at_download_icon_packs);

				final NotificationPacksTask task = new NotificationPacksTask(activity, false);
				task.executeUI();
			}
		}
		break;
		case 7: {
			final lib3c_overlay_widget_service overlay = ((RefreshTask) target).service;
			// Layout and cells are updated only while the overlay view exists; the background step
			// has already cancelled the timer when it is gone.
			if (overlay.widgetView != null) {
				overlay.widgetView.setVisibility(View.VISIBLE);

				// get front row and data row
				overlay.secondRowView = (LinearLayout) overlay.widgetView.findViewById(R.id.ll_front);
				overlay.thirdRowView = (LinearLayout) overlay.widgetView.findViewById(R.id.ll_data);
				// set weight
				((LinearLayout.LayoutParams) overlay.secondRowView.getLayoutParams()).weight = overlay.horizontalPosition;
				LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) overlay.thirdRowView.getLayoutParams();
				layout.weight = 100 - overlay.horizontalPosition;
				// verticalPosition becomes a top margin when aligned to the top and a bottom
				// margin otherwise, never both.
				if (overlay.alignTop)
					layout.topMargin = overlay.verticalPosition;
				else
					layout.bottomMargin = overlay.verticalPosition;

				// change top row
				overlay.updateCell(R.id.tv_top_left, R.id.iv_top_left, overlay.topLeftData, true, overlay.topVisible, !overlay.bottomVisible && !overlay.line3Visible && !overlay.line2Visible, false);
				// For each cell, the fourth argument is true when its icon material differs from
				// its left neighbour's (for middle and right cells also from the cell above), the
				// fifth is the row's visibility flag, the sixth is true only when no lower row is
				// visible, and the seventh marks the right column, driven by dualRow for the top
				// and second rows and always true for the third and bottom rows.
				final lib3c_widget_data topCenter = overlay.topCenterData;
				overlay.updateCell(R.id.tv_top_center, R.id.iv_top_center, topCenter, topCenter.getIconMaterial(false) != overlay.topLeftData.getIconMaterial(false), overlay.topVisible, !overlay.bottomVisible && !overlay.line3Visible && !overlay.line2Visible, false);
				final lib3c_widget_data topRight = overlay.topRightData;
				overlay.updateCell(R.id.tv_top_right, R.id.iv_top_right, topRight, topRight.getIconMaterial(false) != overlay.topCenterData.getIconMaterial(false), overlay.topVisible, !overlay.bottomVisible && !overlay.line3Visible && !overlay.line2Visible, overlay.dualRow);

				final lib3c_widget_data row2Left = overlay.line2LeftData;
				overlay.updateCell(R.id.tv2_left, R.id.iv2_left, row2Left, row2Left.getIconMaterial(false) != overlay.topLeftData.getIconMaterial(false), overlay.line2Visible, !overlay.bottomVisible && !overlay.line3Visible, false);
				final lib3c_widget_data row2Center = overlay.line2CenterData;
				overlay.updateCell(R.id.tv2_center, R.id.iv2_center, row2Center, row2Center.getIconMaterial(false) != overlay.line2LeftData.getIconMaterial(false) && row2Center.getIconMaterial(false) != overlay.topCenterData.getIconMaterial(false), overlay.line2Visible, !overlay.bottomVisible && !overlay.line3Visible, false);
				final lib3c_widget_data row2Right = overlay.line2RightData;
				overlay.updateCell(R.id.tv2_right, R.id.iv2_right, row2Right, row2Right.getIconMaterial(false) != overlay.line2CenterData.getIconMaterial(false) && row2Right.getIconMaterial(false) != overlay.topRightData.getIconMaterial(false), overlay.line2Visible, !overlay.bottomVisible && !overlay.line3Visible, overlay.dualRow);
				final lib3c_widget_data row3Left = overlay.line3LeftData;
				overlay.updateCell(R.id.tv3_left, R.id.iv3_left, row3Left, row3Left.getIconMaterial(false) != overlay.line2LeftData.getIconMaterial(false), overlay.line3Visible, !overlay.bottomVisible, false);
				final lib3c_widget_data row3Center = overlay.line3CenterData;
				overlay.updateCell(R.id.tv3_center, R.id.iv3_center, row3Center, row3Center.getIconMaterial(false) != overlay.line3LeftData.getIconMaterial(false) && row3Center.getIconMaterial(false) != overlay.line2CenterData.getIconMaterial(false), overlay.line3Visible, !overlay.bottomVisible, false);
				final lib3c_widget_data row3Right = overlay.line3RightData;
				overlay.updateCell(R.id.tv3_right, R.id.iv3_right, row3Right, row3Right.getIconMaterial(false) != overlay.line3CenterData.getIconMaterial(false) && row3Right.getIconMaterial(false) != overlay.line2RightData.getIconMaterial(false), overlay.line3Visible, !overlay.bottomVisible, true);
				final lib3c_widget_data bottomLeft = overlay.bottomLeftData;
				overlay.updateCell(R.id.tv_bottom_left, R.id.iv_bottom_left, bottomLeft, bottomLeft.getIconMaterial(false) != overlay.line3LeftData.getIconMaterial(false), overlay.bottomVisible, true, false);
				final lib3c_widget_data bottomCenter = overlay.bottomCenterData;
				overlay.updateCell(R.id.tv_bottom_center, R.id.iv_bottom_center, bottomCenter, bottomCenter.getIconMaterial(false) != overlay.bottomLeftData.getIconMaterial(false) && bottomCenter.getIconMaterial(false) != overlay.line3CenterData.getIconMaterial(false), overlay.bottomVisible, true, false);
				final lib3c_widget_data bottomRight = overlay.bottomRightData;
				overlay.updateCell(R.id.tv_bottom_right, R.id.iv_bottom_right, bottomRight, bottomRight.getIconMaterial(false) != overlay.bottomCenterData.getIconMaterial(false) && bottomRight.getIconMaterial(false) != overlay.line3RightData.getIconMaterial(false), overlay.bottomVisible, true, true);
			}
		}
		break;
		case 8:
			break;
		case 9: {
			final apps_selection activity = (apps_selection) target;
			// A finishing activity gets no views built for it.
			if (activity.isFinishing()) {
				return;
			}

			// An empty or missing app list closes the selection screen instead of showing an empty
			// list.
			if (activity.apps == null || activity.apps.isEmpty()) {
				activity.finish();
				return;
			}

			final LinearLayout mainLayout = new LinearLayout(activity);
			mainLayout.setOrientation(LinearLayout.VERTICAL);

			activity.listView = new ListView(activity);

			final Context ctxt = activity.getApplicationContext();
			// The list always takes the remaining height with weight 1; multi-select adds a button
			// bar below it.
			if (activity.multiSelect) {
				mainLayout.addView(activity.listView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				mainLayout.addView(ViewHelpers.createButtonBar(ctxt, activity, false));
			} else
				mainLayout.addView(activity.listView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

			// Show the layout
			activity.setContentView(mainLayout);
			// The title view is set after the content view, and the filter and select-all views
			// are found only after it, so they must exist in apps_selection_title or the main
			// layout.
			activity.setTitleView(R.layout.apps_selection_title);
			final View cb_filter_app = activity.findViewById(R.id.iv_filter);
			cb_filter_app.setOnClickListener(activity);
			final lib3c_check_box cb_select_all = (lib3c_check_box) activity.findViewById(R.id.cb_select_all);
			cb_select_all.setOnCheckedChangeListener(activity);
			cb_select_all.setHighlightColor(AppHelper.getUserColor());
			// A ColorStateList with one empty state set matches every state, so the check box has
			// one tint whatever its state.
			cb_select_all.setButtonTintList(new ColorStateList(new int[][]{new int[0]}, new int[]{AppHelper.getUserColor()}));
			final lib3c_check_box cb_select_system_app = (lib3c_check_box) activity.findViewById(R.id.cb_select_all_system);
			cb_select_system_app.setOnCheckedChangeListener(activity);
			cb_select_system_app.setHighlightColor(AppHelper.getSystemColor());
			cb_select_system_app.setButtonTintList(new ColorStateList(new int[][]{new int[0]}, new int[]{AppHelper.getSystemColor()}));

			// Show the stuff
			activity.adapter = new AppSelectionAdapter(activity, activity.apps, activity.helper);

			activity.listView.setAdapter(activity.adapter);
			// Single-select hides both select-all boxes and handles a tap on a list item through
			// AppItemClickListener instead.
			if (!activity.multiSelect) {
				cb_select_all.setVisibility(View.GONE);
				cb_select_system_app.setVisibility(View.GONE);
				activity.listView.setOnItemClickListener(new AppItemClickListener(this));
			}
		}
		break;
		default: {
			// Recreates open activities so they pick up the caches cleared in doInBackground, then
			// posts a widget update 100 ms later on the current thread's looper.
			lib3c_activity_control.recreateActivities();
			final Handler handler = new Handler();
			handler.postDelayed(new WidgetUpdateRunnable((Context) target, 2), 100);
		}
		break;
		}
	}
}
