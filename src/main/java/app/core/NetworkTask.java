/*
 * A single background task that picks its work from taskType, which each constructor sets. The
 * jobs include reading DNS properties, resolving selected apps, reading wlan0 addresses, building
 * per-uid data usage lists, starting the connection service, loading packages, uninstalling a
 * package, running boot hooks, filling the navigation drawer, loading an icon and building the
 * shortcut picker. Constructors fill the owner, payload and result fields. doInBackground writes
 * its outputs back into payload or result, and onPostExecute reads them to update the owner. What
 * each field holds depends on taskType, so every branch's casts must match the constructor that
 * was used.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import ccc71.nm.R;

import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import lib3c.app.network.services.at_connection_service;
import lib3c.lib3c_root;
import lib3c.service.boot.lib3c_boot_service;
import lib3c.ui.shortcuts.lib3c_shortcut_create;
import lib3c.ui.widgets.lib3c_button;
import lib3c.ui.widgets.lib3c_drop_down;
import lib3c.ui.widgets.lib3c_expandable_list_view;

/**
 * Background task whose work depends on the task type given at construction.
 */
public final class NetworkTask extends BackgroundTask4 {
	public static final int NONE;
	/**
	 * Receives the results. Its concrete type depends on taskType: a fragment, adapter, service,
	 * callback, list view or shortcut activity.
	 */
	public final Object owner;
	/**
	 * Input and output slots whose meaning varies by type. For type 1, payload collects uids and
	 * result builds a label string; for type 0, both receive the DNS strings.
	 */
	public Object payload, result;
	/**
	 * Chooses the branch in onPreExecute, doInBackground and onPostExecute. Values 0 to 9 have
	 * their own cases, and any other value, such as 10 from the shortcut constructor, falls to the
	 * shortcut-picker default branch.
	 */
	public final int taskType;

	static {
		NONE = 0;
	}

	/**
	 * Loads the shortcuts into the given navigation list
	 */
	public NetworkTask(Context context, WeakReference ref, ExpandableListView table) {
		super();
		// Type 8: payload is the context passed to loadShortcuts, result is the weak activity
		// reference checked before the drawer is built, and owner is the list to fill.
		taskType = 8;
		payload = context;
		result = ref;
		owner = table;
	}

	@Override
	public final Object doInBackground(Object[] params) {
		// Bridges the untyped entry point to the typed overload, which reads no arguments (callers
		// pass none or Void ones); the result is always null.
		doInBackground(new Void[0]);
		return null;
	}

	/**
	 * Casts to Void; the typed overload ignores the value and works only from the fields.
	 */
	@Override
	public final void onPostExecute(Object value) {
		onPostExecute((Void) value);
	}

	@Override
	public final void onPreExecute() {
		// Only boot tasks (type 7) replace the default pre-execute step, passing the context in
		// result to the listener's preBoot; every other type defers to the parent.
		switch (taskType) {
			case 7:
				((BootListener) payload).preBoot((Context) result);
				return;
			default:
				super.onPreExecute();
				return;
		}
	}

	/**
	 * Does the blocking work for the task type and leaves its outputs in payload, result or the
	 * owner for onPostExecute; it always returns null.
	 */
	public final Void doInBackground(Void... params) {
		Object localOwner = owner;
		switch (taskType) {
			case 0:
				// Both properties are read in one root command; element 0 of the output is taken
				// as dns1 and element 1 as dns2.
				ArrayList<String> resultsDns = lib3c_root.runCommand("getprop net.dns1\n" + "getprop net.dns2\n", true);
				// With fewer than two output lines, payload and result keep the values the
				// constructor gave them, and those are what onPostExecute shows.
				if (resultsDns.size() >= 2) {
					payload = resultsDns.get(0);
					result = resultsDns.get(1);
				}
				return null;
			case 1:
				// grab processes for the applications
				GraphFragment graphFragment = (GraphFragment) localOwner;
				Context context1 = graphFragment.getAppContext();
				for (String application : graphFragment.selectedApps) {
					ApplicationInfo app = AppInfoUtils.getApplicationInfo2(context1, application);
					if (app != null) {
						((ArrayList<Integer>) payload).add(app.uid);
						// The separator is added only once the builder holds a label, so three
						// found apps give "A, B, C" with no leading comma.
						if (((StringBuilder) result).length() != 0)
							((StringBuilder) result).append(", ");
						((StringBuilder) result).append(app.loadLabel(context1.getPackageManager()));
					}
				}
				return null;
			case 2:
				try {
					// Every interface is listed, but only one named wlan0 (in any letter case) is
					// read.
					List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
					for (NetworkInterface intf : interfaces) {
						if (!intf.getName().equalsIgnoreCase("wlan0"))
							continue;

						String ipv6 = null;
						Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
						// Takes the first IPv4 address and stops. IPv6 addresses seen before that
						// are only remembered, the last one winning, and are used when no IPv4
						// address turns up.
						while(enumIpAddr.hasMoreElements())	{
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (inetAddress instanceof Inet4Address) {
								payload = inetAddress.getHostAddress();
								break;
							}
							if (inetAddress instanceof Inet6Address) {
								ipv6 = inetAddress.getHostAddress();
							}
						}
						if (payload == null && ipv6 != null)
							payload = ipv6;
						// Hardware address bytes become upper-case hex with colons; for example
						// bytes 0x0A and 0x1B give "0A:1B:", and the trailing colon is removed to
						// leave "0A:1B".
						byte[] macBytes = intf.getHardwareAddress();
						if (macBytes != null) {
							StringBuilder res1 = new StringBuilder();
							for (byte b : macBytes) {
								res1.append(String.format("%02X:",b));
							}

							if (res1.length() > 0) {
								res1.deleteCharAt(res1.length() - 1);
							}
							result = res1.toString();
							// Scanning ends once a MAC is found. Without a MAC, result becomes
							// empty and the scan goes on with the interfaces after it.
							break;
						}
						result = "";
					}
				} catch (Exception ex) {
					// ignore
				}

				// Reached even after an exception, so the fragment's task list always drops this
				// task.
				NetworkSummaryFragment summaryFragment = (NetworkSummaryFragment) localOwner;
				summaryFragment.tasks.remove(this);
				return null;
			case 3:
				// Builds the list in two passes. First, one DataUsageItem per loaded UidEntry,
				// with the traffic read from the stats query. Second, after sorting, one header
				// item per run of equal uids, appended to the same list. The list is then sorted
				// again.
				AppListFragment contextSource = (AppListFragment) localOwner;
				NetworkUsage statsApi = new NetworkUsage(contextSource.getAppContext());
				statsApi.queryUidStats(1, 0L, 0L);
				UidListLoader nep = new UidListLoader();
				payload = nep.load();
				
				// add all data to our array
				int size = ((ArrayList<?>) payload).size();
				for (int i = 0; i < size; i++) {
					UidEntry app = ((ArrayList<UidEntry>) payload).get(i);
					DataUsageItem neu = new DataUsageItem();
					neu.entry = app;
					int uid = app.uid;
					neu.uid = uid;
					UidTraffic nu = statsApi.getUidStats(uid);
					// Entries with no stats keep the default sent and received values of a new
					// item.
					if (nu != null) {
						neu.received = nu.rxBytes;
						neu.sent = nu.txBytes;
					}

					((ArrayList<DataUsageItem>) result).add(neu);
				}

				// now create usable entries merging uids
				Collections.sort(((ArrayList<DataUsageItem>) result));
				AppDatabase appDatabase = new AppDatabase(contextSource.getAppContext());
				// last holds the uid of the latest header. A header is made whenever an item's uid
				// differs from it, which gives one header per run of equal uids in the sorted
				// order.
				int last = -1;
				// dim is fixed before any headers are appended, so the loop walks only the
				// original items and never the headers it adds.
				int dim = ((ArrayList<DataUsageItem>) result).size();
				for (int i = 0; i < dim; i++) {
					DataUsageItem neu = ((ArrayList<DataUsageItem>) result).get(i);
					// Stops early if the activity is finishing; the database is still closed after
					// the loop.
					if (contextSource.isFinishing()) {
						break;
					}
					if (last != neu.entry.uid) {
						// The header copies the traffic of the first item in its run rather than a
						// sum. It carries an appInfo, which onPostExecute uses to tell headers
						// from child items.
						DataUsageItem neu2 = new DataUsageItem();
						neu2.appInfo = new BaseAppInfo();
						neu2.uid = neu.entry.uid;
						neu2.sent = neu.sent;
						neu2.received = neu.received;
						// Index 0 of the returned array is the label and index 1 is the package
						// name.
						String[] data = DrawableUtils.getUidLabel(contextSource.getAppContext(), neu.uid);
						neu2.appInfo.label = data[0];
						neu2.appInfo.packageName = data[1];
						neu2.appInfo.icon = appDatabase.getCachedIcon(neu2.appInfo.packageName, null);
						// When no icon is cached, a label containing "kernel" in any letter case
						// gets the kernel drawable, and any other label gets the generic icon.
						if (neu2.appInfo != null && neu2.appInfo.icon == null) {
							if (neu2.appInfo.label.toLowerCase().contains("kernel"))
								neu2.appInfo.icon = DrawableUtils.getDrawableSafe(contextSource.getContext(), R.drawable.kernel64);
							else
								neu2.appInfo.icon = DrawableUtils.getDrawableSafe(contextSource.getContext(), R.drawable.icon64);
						}
						if (neu2.appInfo != null) {
							neu2.appInfo.appInfo = AppInfoUtils.getApplicationInfo2(contextSource.getAppContext(), neu2.appInfo.packageName);
							if (neu2.appInfo.appInfo != null) {
								neu2.appInfo.enabled = AppInfoUtils.isSystemApp(neu2.appInfo.appInfo);
							}
						}
						last = neu2.uid;
						((ArrayList<DataUsageItem>) result).add(neu2);
					}
				}
				appDatabase.close();
				Collections.sort(((ArrayList<DataUsageItem>) result));
				contextSource.tasks.remove(this);
				return null;
			case 4:
				// connectivity changed, start our service
				if (at_connection_service.updateReceiverState((Context)payload, true) &&
					!((Intent)result).getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
					// Starts the service only when updateReceiverState returns true and the intent
					// does not report lost connectivity; the network type extra defaults to 0 when
					// it is absent.
					at_connection_service.start((Context)payload, ((Intent)result).getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, 0));
				}
				return null;
			case 5:
				// The packages loaded for the name in payload go into result, which onPostExecute
				// hands to the callback as a FileHandle array.
				TypedHolder packageStatus = new TypedHolder(20);
				result = packageStatus.loadPackages((String) payload);
				return null;
            case 6:
             	Context context = ((PackDownloadClickListener)localOwner).activity;
             	String pack = (String)payload;
				// Without root, the user confirms removal on the system uninstall screen. With
				// root, the package is removed by a shell command with no prompt.
				if (!lib3c_root.hasRoot()) {
					Intent uninstall_intent = new Intent(Intent.ACTION_DELETE);
					uninstall_intent.setData(Uri.parse("package:" + pack));
					uninstall_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(uninstall_intent);
				} else {
					lib3c_root.runCommand("pm uninstall " + pack, true);
				}
				return null;
        	case 7:
        		((BootListener)payload).backgroundBoot((Context)result);
        		return null;
			case 8:
				// Fills UiHelper.shortcuts, which onPostExecute checks and shows.
				UiHelper.loadShortcuts((Context) payload);
				return null;
			case 9:
				AppSelectionAdapter adapter = (AppSelectionAdapter) localOwner;
				// Without a listener nothing is loaded, and onPostExecute sets whatever icon the
				// holder already had.
				if (adapter.listener != null) {
					StateHolder wrapper = (StateHolder) payload;
                	wrapper.icon = adapter.listener.getCachedIcon(wrapper.appInfo.packageName, AppInfoUtils.getSourceApkPath(wrapper.appInfo));
				}
				return null;
			default:
				lib3c_shortcut_create shortcutCreate = (lib3c_shortcut_create) localOwner;
				UiHelper.loadShortcuts(shortcutCreate);
				// The full shared list is used when external shortcuts are allowed, otherwise
				// getAllShortcuts. It is stored in payload for the picker built in onPostExecute.
				payload = shortcutCreate.allowExternal ? UiHelper.shortcuts : lib3c_shortcut_create.getAllShortcuts();

				// With theming, the saved shortcut.icon.theme preference wins and falls back to
				// the usage color; without theming, the usage color is used.
				if (shortcutCreate.theming) {
					shortcutCreate.theme = AppHelper.getIntPref(AppHelper.getUsageColor(), "shortcut.icon.theme");
				} else {
					shortcutCreate.theme = AppHelper.getUsageColor();
				}
				return null;
		}
	}

	/**
	 * Applies the background results to the owner; each case reads the same fields that its
	 * doInBackground branch wrote.
	 */
	public final void onPostExecute(Void dummy) {
		int taskType = this.taskType;
		switch (taskType) {
			case 0:
				DnsFragment nInfoDnsFragment = (DnsFragment) owner;
				// Skips the update when the fragment's activity is gone or its view has not been
				// built.
				if (nInfoDnsFragment.isActivityGone())
					return;
				View ui = nInfoDnsFragment.rootView;
				if (ui == null)
					return;
				TextView dns1 = (TextView) ui.findViewById(R.id.current_dns1);
				dns1.setText((String) payload);
				((TextView) ui.findViewById(R.id.current_dns2)).setText((String) result);
				return;
			case 1: 
				GraphFragment graphFragment = (GraphFragment) owner;
				
				lib3c_button btn = graphFragment.rootView.findViewById(R.id.b_apps);
				 
				// update the button with the selected applications
				if (((ArrayList<Integer>) payload).size() != 0) {
					graphFragment.uids = (ArrayList<Integer>) payload;
					btn.setText((StringBuilder) result);
				} else {
					graphFragment.uids = null;
					btn.setText(R.string.text_all_applications);
				}
				graphFragment.refreshGraphs();
				return;
			case 2: 
				NetworkSummaryFragment summaryFragment = (NetworkSummaryFragment) owner;
				TextView wifiAddresses = summaryFragment.rootView.findViewById(R.id.tv_wifi_addresses);
				// Shows "IP: address (mac)". If no address was found, the text is cleared even
				// when a MAC was read.
				if (payload != null) {
					wifiAddresses.setText("IP: " + ((String)payload) + " (" + ((String)result) + ")");
				} else {
					wifiAddresses.setText("");
				}
				return;
			case 3:
				AppListFragment contextSource = (AppListFragment) owner;
				// Hide the progress indicator
				View progress = contextSource.rootView.findViewById(R.id.progress_indicator);
				progress.setVisibility(View.GONE);
				
				// Items with an appInfo become groups, and each later item without one becomes a
				// child of the most recent group. Items before the first group are dropped.
				BaseAppInfo last = null;

				lib3c_expandable_list_view list = (lib3c_expandable_list_view) contextSource.rootView.findViewById(R.id.apps_table);
				
				// The list state is saved before the adapter is replaced and restored afterwards,
				// so the saved position carries over the refresh.
				Bundle state = UiHelper.saveListViewState(list);
				
				ArrayList<DataUsageItem> tmpNets = ((ArrayList<DataUsageItem>) result);
				FragmentActivity context1 = contextSource.getActivity();
				DataUsageAdapter adapter = new DataUsageAdapter(context1, true);
				adapter.groups = new ArrayList<>();
				adapter.children = new HashMap<>();
				adapter.fragment = new WeakReference<>(contextSource);
				adapter.userColor = AppHelper.getUserColor();
				adapter.systemColor = AppHelper.getSystemColor();
				adapter.kernelColor = AppHelper.getKernelColor();
				for (DataUsageItem dataUsage : tmpNets) {
					if (dataUsage.appInfo != null) {
						adapter.groups.add(dataUsage);
						last = dataUsage.appInfo;
					} else if (last != null) {
						ArrayList<DataUsageItem> childList = adapter.children.get(last);
						if (childList == null) {
							childList = new ArrayList<DataUsageItem>();
							adapter.children.put(last, childList);
						}
						childList.add(dataUsage);
					}
				}
				adapter.notifyDataSetChanged();
				list.setAdapter(adapter);
				UiHelper.restoreListViewState(list, state);
				adapter.notifyDataSetChanged();
				return;
			case 4:
				break;
			case 5:
				BackupsFoundCallback callback = (BackupsFoundCallback) owner;
				FileHandle[] handles = (FileHandle[]) result;
				boolean hasData = (handles != null && handles.length != 0);
				// The handles are passed straight to the callback, even when they are null or
				// empty.
				callback.onResult(handles);
				break;
            case 6:
        		PackDownloadClickListener click = (PackDownloadClickListener)owner;
        		// The icon resource follows the activity's light-theme flag, and clicks go to the
        		// activity's download listener.
        		if (click.activity.lightTheme)
        			((AppCompatImageView)result).setImageResource(R.drawable.ic_cloud_download_black);
        		else
        			((AppCompatImageView)result).setImageResource(R.drawable.ic_cloud_download_white);
        		((AppCompatImageView)result).setOnClickListener(click.activity.downloadClickListener);
        		return;
            case 7:
            	((BootListener) payload).postBoot((Context) result);
            	((lib3c_boot_service) owner).stopSelf();
            	return;
			case 8:
				// With no shortcuts loaded, or an activity that is gone or finishing, the
				// navigation list is left untouched.
				if (UiHelper.shortcuts.length != 0) {
	            	AppCompatActivity activity =  ((WeakReference<AppCompatActivity>)result).get();
	            	if (activity == null || activity.isFinishing()) {
	            		return;
	            	}

					ExpandableListView list1 = (ExpandableListView) owner;

					// Icon type is -1 for the default theme. With set two it is 3 if set one is
					// also used, otherwise 1 for light and 0 for dark. Without set two it is 4 if
					// set one is used, otherwise 2.
					int iconType = AppHelper.usesDefaultIconTheme(lib3c_root.getContext()) ? -1
							: AppHelper.usesIconThemeSetTwo()
									? (!AppHelper.usesIconThemeSetOne() ? (AppHelper.isLightTheme() ? 1 : 0) : 3)
									: (!AppHelper.usesIconThemeSetOne() ? 2 : 4);

					DrawerHelper drawer = new DrawerHelper(activity, list1, UiHelper.shortcuts, -1, false, true, iconType, AppHelper.getUsageColor());
					drawer.navigationMode = true;
					list1.setAdapter(drawer);
					// Only groups marked enabled are expanded.
					for (int m = drawer.groups.length, level = 0; level < m; level++) {
						if (drawer.groups[level].enabled) {
							list1.expandGroup(level);
						}
					}
					ActionBar actionBar = activity.getSupportActionBar();
					if (actionBar != null) {
						actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME,
								ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
					}
					// low 16 bits: checked item, high bits: first visible position
					int position = AppHelper.getIntPref(0, "PREFS.NAV.BAR.ITEM.POSITIONS");
					// For example, a stored 0x00050003 checks item 3 and scrolls to position 5.
					list1.setItemChecked(position & 0xFFFF, true);
					list1.setSelectionFromTop(position >> 16, 0);
				}
				return;
			case 9:
				AppCompatImageView iconView = (AppCompatImageView) result;
				StateHolder wrapper = (StateHolder) payload;
				iconView.setImageDrawable(wrapper.icon);
				return;
			default:
				// Builds the picker screen in code: a vertical layout holding the expandable list
				// and a row of controls.
				final lib3c_shortcut_create shortcutCreate = (lib3c_shortcut_create) owner;

                Context context = shortcutCreate.getApplicationContext();

				LinearLayout layout = new LinearLayout(shortcutCreate);
				layout.setOrientation(LinearLayout.VERTICAL);
				shortcutCreate.listView = new lib3c_expandable_list_view(shortcutCreate);
				// With theming, the list gets weight 1 so it fills the height left above the
				// controls row.
				if (shortcutCreate.theming) {
					layout.addView(shortcutCreate.listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				} else {
					layout.addView(shortcutCreate.listView);
				}

				final boolean fromLauncher = shortcutCreate.getIntent().getBooleanExtra("pin_home", false);

				LinearLayout buttons = new LinearLayout(shortcutCreate);
				buttons.setOrientation(LinearLayout.HORIZONTAL);
				layout.addView(buttons);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = 5;
				lp.rightMargin = 5;
				buttons.setLayoutParams(lp);

				// The remove button appears only when the picker was opened from the launcher for
				// an existing shortcut. It goes into the main layout below the controls row and
				// reuses the row's layout params.
				if (fromLauncher && shortcutCreate.launchIntent != null) {
					lib3c_button remove = new lib3c_button(shortcutCreate);
					remove.setText(R.string.remove);
					remove.setOnClickListener(new AdImageClickListener(this, 3));
					layout.addView(remove);
					remove.setLayoutParams(lp);
				}

				if (shortcutCreate.theming) {
					lib3c_drop_down theme = new lib3c_drop_down(shortcutCreate);
					if (shortcutCreate.notifShortcut)
						theme.setEntries(R.array.notif_shortcut_theme_entries);
					else
						theme.setEntries(R.array.shortcut_theme_entries);
					// Theming starts on drop-down entry 2 to match iconType 2, and the edit icon
					// is created hidden.
					shortcutCreate.iconType = 2;
					theme.setSelected(2);
					theme.setOnItemSelectedListener(shortcutCreate);
					buttons.addView(theme, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

					shortcutCreate.iconView = new AppCompatImageView(shortcutCreate);
					shortcutCreate.iconView.setImageDrawable(DrawableUtils.getTintedDrawable(context,
							AppHelper.isLightTheme() ? R.drawable.ic_action_edit_light : R.drawable.ic_action_edit,
							shortcutCreate.theme));
					shortcutCreate.iconView.setVisibility(View.GONE);
					shortcutCreate.iconView.setOnClickListener(shortcutCreate);
					buttons.addView(shortcutCreate.iconView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
				} else if (AppHelper.usesIconThemeSetTwo()) {
					// Without theming, iconType follows the app theme: 1 for light or 0 for dark
					// under set two; otherwise 4 for non-notification shortcuts using set one, and
					// 2 in every other case.
					shortcutCreate.iconType = AppHelper.isLightTheme() ? 1 : 0;
				} else {
					if (!shortcutCreate.notifShortcut && AppHelper.usesIconThemeSetOne())
						shortcutCreate.iconType = 4;
					else
						shortcutCreate.iconType = 2;
				}

				int title = -1;

				final Intent intent = ((Intent)result);

				if (intent != null)
					title = intent.getIntExtra("title", -1);

				// The title extra is used only when it is positive; otherwise the default
				// select-shortcut title is shown.
				if (title > 0) {
					shortcutCreate.setTitle(title);
				} else {
					shortcutCreate.setTitle(R.string.text_select_shortcut);
				}

				// groupMode comes from the intent's shortcut id and is -1 when the extra or the
				// intent is missing; a launch intent's id overrides it.
				shortcutCreate.groupMode = intent != null ? intent.getIntExtra("ccc71.shortcut.ID", -1) : -1;

				// override based on current shortcut
				if (shortcutCreate.launchIntent != null) {
					shortcutCreate.groupMode = shortcutCreate.launchIntent.getIntExtra("ccc71.shortcut.ID", shortcutCreate.groupMode);
				}

				// This is the array that doInBackground chose.
				final SettingsItem[] shortcutItems = (SettingsItem[]) payload;

				DrawerHelper drawer = new DrawerHelper(shortcutCreate, null, shortcutItems, shortcutCreate.groupMode, !shortcutCreate.noInput, false, shortcutCreate.iconType, shortcutCreate.theme);
				shortcutCreate.listView.setAdapter(drawer);
				for (int i = 0, m = drawer.groups.length; i < m; i++) {
					shortcutCreate.listView.expandGroup(i);
				}

	            shortcutCreate.setContentView(layout);

				// select this shortcut
				int idx = 0, id = shortcutCreate.groupMode;
				for (SettingsItem item : shortcutItems) {
					if (shortcutCreate.noInput) {
						int groupId = item.group;
					}
					if (item.id == id)
						break;
					idx++;
				}
				if (idx >= shortcutItems.length)
					idx = 0;
				
				shortcutCreate.listView.setSelection(idx);
				shortcutCreate.listView.smoothScrollToPosition(idx);

				shortcutCreate.listView.setOnGroupClickListener(shortcutCreate);
				shortcutCreate.listView.setOnChildClickListener(shortcutCreate);

	            layout.getViewTreeObserver().addOnGlobalLayoutListener(new ShortcutLayoutListener(this));
				return;
		}
	}

	/**
	 * Boot task run on behalf of the boot service
	 * @param service Service associated with this task
	 * @param listener Listener for boot events
	 * @param ctx Context to use in the listener
	 */
	public NetworkTask(lib3c_boot_service service, BootListener listener, Context ctx) {
		super(-1);
		// Type 7: owner is the service stopped in onPostExecute, payload is the listener, and
		// result is the context handed to preBoot, backgroundBoot and postBoot.
		taskType = 7;
		owner = service;
		payload = listener;
		result = ctx;
	}

	/**
	 * Collects the uids and labels of the fragment's selected applications
	 * @param fragment Fragment for the task
	 */
	public NetworkTask(GraphFragment fragment) {
		super();
		taskType = 1;
		owner = fragment;
		// Type 1 starts with an empty uid list and an empty label builder, which the background
		// step fills.
		payload = new ArrayList<Integer>();
		result = new StringBuilder();
	}

	/**
	 * Loads the data usage per application for the fragment
	 * @param fragment Fragment for the task
	 */
	public NetworkTask(AppListFragment fragment) {
		super();
		taskType = 3;
		owner = fragment;
		// Type 3 needs only the result list; payload is replaced by the loaded UidEntry list.
		result = new ArrayList<DataUsageItem>();
	}

	/**
	 * @param content Tab to update once done
	 */
	public NetworkTask(TabContent content, int promotype) {
		super();
		// promotype becomes taskType directly, and payload and result stay null. For type 2,
		// payload must start null for the IPv6 fallback to apply.
		taskType = promotype;
		owner = content;
	}

	/**
	 * @param mDnsAdapter Owner of the task
	 * @param info Input of the task
	 * @param result Object to update
	 */
	public NetworkTask(Object mDnsAdapter, Object info, Object result, int promotype) {
		super();
		// The caller's type picks the branch, so the arguments must have the types that branch
		// casts to; for type 6, that is a PackDownloadClickListener, a package name string and an
		// image view.
		taskType = promotype;
		owner = mDnsAdapter;
		payload = info;
		this.result = result;
	}

	/**
	 * @param name Name to load the packages for
	 * @param callback Callback notified with the result
	 */
	public NetworkTask(String name, BackupsFoundCallback callback) {
		super();
		// Type 5: the package array is produced in the background and then handed to the callback.
		taskType = 5;
		payload = name;
		owner = callback;
	}

	public NetworkTask(lib3c_shortcut_create shortcutCreate, Intent intent) {
		super();
		// Type 10 has no case of its own and runs the default shortcut-picker branches. result is
		// the launching intent, which may be null.
		taskType = 10;
		owner = shortcutCreate;
		result = intent;

	}

}
