/*
 * Background job that fills or refreshes the firewall fragment's app list, with the work chosen by
 * mode. Mode 0 makes sure the fragment has a Firewall, then collects fixed pseudo-entries plus
 * installed apps that request INTERNET, syncs their wifi and mobile block flags, sorts the list
 * and stores it in fragment.apps. onPostExecute then binds that list to the table, resets the
 * block checkboxes and scrolls to a requested package. Mode 1 calls loadApps, and any other mode
 * first rebuilds the Firewall from its config and applies it; both call loadApps again when
 * finished.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import ccc71.nm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RefreshAppsTask extends BackgroundTask4<Void, Void, Void> {

    /**
     * Selects the work done: 0 loads the app list, 1 reloads it, anything else recreates the firewall first.
     */
    public final int mode;
    /**
     * Owner of the firewall, apps, dirty and busy state that both phases of this task read and
     * write; its lock guards lazy Firewall creation.
     */
    public final FirewallFragment fragment;

    @Override
    public final Void doInBackground(Void... arg0) {
        switch (mode) {
            case 0:
                // Creating the Firewall and loading its rules under fragment.lock keeps two tasks
                // that hold that lock from each building one.
                synchronized (this.fragment.lock) {
                    if (this.fragment.firewall == null) {
                        this.fragment.firewall = new Firewall(this.fragment.getAppContext());
                        this.fragment.firewall.loadRules();
                    }
                }
                Firewall ph = this.fragment.firewall;

                // Load  application names icons
                ArrayList<FirewallAppEntry> result = new ArrayList<>();
                final Context context = this.fragment.getAppContext();
                // Without a context nothing can be queried, so an empty list is published and the
                // work stops.
                if (context == null) {
                    this.fragment.apps = result;
                    return null;
                }
                FirewallAppEntry appInfo;
                // Pseudo-entries come first: the kernel is looked up by uid -9 and the others by a
                // package key. Each one is kept only if addIfVisible accepts it, and their labels
                // start with a space.
                appInfo = this.fragment.createAppEntry(context, -9, " " + context.getString(R.string.uid_name_kernel));
                this.fragment.addIfVisible(result, appInfo);
                appInfo = this.fragment.createAppEntryByPackage(context, " " + context.getString(R.string.text_media_server), "media");
                this.fragment.addIfVisible(result, appInfo);
                appInfo = this.fragment.createAppEntryByPackage(context, " " + context.getString(R.string.text_network_stack), "network_stack");
                this.fragment.addIfVisible(result, appInfo);
                appInfo = this.fragment.createAppEntryByPackage(context, " root", "root");
                this.fragment.addIfVisible(result, appInfo);
                appInfo = this.fragment.createAppEntryByPackage(context, " VPN", "vpn");
                this.fragment.addIfVisible(result, appInfo);
                appInfo = this.fragment.createAppEntryByPackage(context, " Shell", "shell");
                this.fragment.addIfVisible(result, appInfo);
                appInfo = this.fragment.createAppEntryByPackage(context, " GPS", "gps");
                this.fragment.addIfVisible(result, appInfo);
                appInfo = this.fragment.createAppEntryByPackage(context, " ADB", "adb");
                this.fragment.addIfVisible(result, appInfo);

                final PackageManager pkgManager = context.getPackageManager();
                final TagStore tags = new TagStore(context);
                final List<ApplicationInfo> installed = pkgManager.getInstalledApplications(512);
                final int size = installed.size();
                for (int i = 0; i < size; i++) {
                    // Cancellation ends the scan early, but the partial list is still sorted and
                    // published below.
                    if (this.isCancelled()) break;

                    appInfo = new FirewallAppEntry();
                    appInfo.appInfo = installed.get(i);
                    // Entries with no ApplicationInfo or no sourceDir are skipped, and so is this
                    // app itself.
                    if (appInfo.appInfo == null) continue;
                    if (appInfo.appInfo.sourceDir == null) continue;
                    if (appInfo.appInfo.packageName.equals(context.getPackageName())) continue;
                    boolean cont = false;
                    // count carries the uid for this entry.
                    appInfo.count = appInfo.appInfo.uid;
                    try {
                        // Only packages that declare INTERNET are listed. A package that vanishes
                        // before this lookup throws NameNotFoundException and is skipped.
                        PackageInfo pkgInfo = pkgManager.getPackageInfo(appInfo.appInfo.packageName, PackageManager.GET_PERMISSIONS);
                        if (pkgInfo.requestedPermissions != null) {
                            for (String permission : pkgInfo.requestedPermissions) {
                                if (permission.equals("android.permission.INTERNET")) {
                                    cont = true;
                                    break;
                                }
                            }
                        }
                    }
                    catch (PackageManager.NameNotFoundException e) {
                        cont = false;
                    }

                    if (!cont) continue;

                    // enabled holds the system-app flag. summary holds the package name, which is
                    // used for tags, filtering and the scroll target.
                    appInfo.enabled = AppInfoUtils.isSystemApp(appInfo.appInfo);
                    appInfo.summary = appInfo.appInfo.packageName;

                    appInfo.sortName = this.fragment.database.getAppName(appInfo.appInfo);

                    tags.loadTags();
                    String tag = tags.tags.get(appInfo.summary);
                    // A package with no stored tag gets an empty group string rather than null.
                    appInfo.groups = (tag != null ? tag : "");

                    // check firewall flags
                    if (appInfo.summary.startsWith("ccc71.")) {
                        // set the current settings to app
                        if (ph.blockWifi) {
                            // For packages starting with "ccc71.", the uid sets are forced to
                            // follow the global blockWifi and blockMobile switches, and each add
                            // or remove marks the fragment dirty.
                            if (!ph.wifiUids.contains(appInfo.appInfo.uid)) {
                                ph.wifiUids.add(appInfo.appInfo.uid);
                                this.fragment.dirty = true;
                            }
                        }
                        else {
                            if (ph.wifiUids.contains(appInfo.appInfo.uid)) {
                                // The Integer cast selects List.remove(Object); a bare int would
                                // call remove(int index) and drop whatever sits at that position.
                                ph.wifiUids.remove((Integer) appInfo.appInfo.uid);
                                this.fragment.dirty = true;
                            }
                        }
                        if (ph.blockMobile) {
                            if (!ph.mobileUids.contains(appInfo.appInfo.uid)) {
                                ph.mobileUids.add(appInfo.appInfo.uid);
                                this.fragment.dirty = true;
                            }
                        }
                        else {
                            if (ph.mobileUids.contains(appInfo.appInfo.uid)) {
                                ph.mobileUids.remove((Integer) appInfo.appInfo.uid);
                                this.fragment.dirty = true;
                            }
                        }
                    }
                    // Checkbox state for every listed app comes from its membership in the two uid
                    // sets.
                    if (ph.wifiUids.contains(appInfo.appInfo.uid)) {
                        appInfo.wifiChecked = true;
                    }
                    if (ph.mobileUids.contains(appInfo.appInfo.uid)) {
                        appInfo.mobileChecked = true;
                    }

                    // Don't add hidden tems
                    if (!this.fragment.matchesFilter(appInfo)) {
                        // Only entries for which matchesFilter returned false reach this point.
                        String pkgName = appInfo.summary;
                        boolean enabled = false;

                        try {
                            int state = context.getPackageManager().getApplicationEnabledSetting(pkgName);
                            // checked becomes true when the package is disabled, whether by the
                            // system or the user, despite the variable name; a lookup failure
                            // leaves it false.
                            enabled = (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
                        }
                        catch (Exception e) {
                            enabled = false;
                        }
                        appInfo.checked =enabled;

                        // Sort insert
                        for (int ii = 0, ii_size = result.size(); ii < ii_size; ii++) {
                            // Inserts the entry before the first one whose sortName collates after
                            // it, then nulls appInfo to mark it as placed. For example, "Beta"
                            // added to ["Alpha","Gamma"] lands at index 1.
                            if (DateFormats.collator.compare(result.get(ii).sortName, appInfo.sortName) > 0) {
                                result.add(ii, appInfo);
                                appInfo = null;
                                break;
                            }
                        }

                        // No entry collated after it, so it goes at the end.
                        if (appInfo != null) {
                            // Append at end
                            result.size();
                            result.add(appInfo);
                        }
                    }
                }
                tags.close();

                // Collator order is only a starting point, because the list is re-sorted by the
                // fragment's sortMode. Collections.sort is stable, so entries with equal keys keep
                // their collator order.
                Collections.sort(result, new SortComparator(this.fragment.sortMode));

                this.fragment.apps = result;
                break;
            case 1:
                this.fragment.loadApps();
                break;
            default:
                // Replaces any existing Firewall with one built from the saved config and applies
                // it before the list reloads; this path does not take fragment.lock.
                this.fragment.firewall = new Firewall(this.fragment.getAppContext());
                this.fragment.firewall.loadConfig();
                this.fragment.firewall.apply();
                this.fragment.loadApps();
        }

		return null;
	}

	/**
	 * Instantiates a new refresh apps task.
	 *
	 * @param fragment the fragment
	 * @param mode     the work to run
	 */
	public RefreshAppsTask(FirewallFragment fragment, int mode) {
		super();
		this.mode=mode;
		this.fragment = fragment;
	}

	@Override
	public final void onPostExecute(Void result) {
		FirewallFragment fragment = this.fragment;
		switch (mode) {
			case 0: {
				// Skips all UI work when the fragment's activity is gone.
				if (!this.fragment.isActivityGone()) {

					// check the current settings, update UI accordingly
					if (this.fragment.firewall != null && !this.fragment.firewall.useScriptFile) {
						// Outside script-file mode, the dirty flag is cleared, state is reloaded
						// and a confirmation dialog worded by directApply is shown. Without direct
						// apply the fragment turns busy, which disables both checkboxes below.
						this.fragment.dirty = false;
						this.fragment.reloadState();

						new ConfirmDialog(fragment.getActivity(), ActionType.USE_FIREWALL, (!this.fragment.firewall.directApply ? R.string.yes_no_firewall_unavailable : R.string.yes_no_apply_changes), null, false);
						if (!this.fragment.firewall.directApply) {
							this.fragment.busy = true;
						}
					}

					// set checkboxes as needed
					this.fragment.wifiCheckBox.setOnCheckChangeListener(null);
					// The listener is detached around setChecked so the programmatic change does
					// not reach the fragment's handler, then reattached.
					this.fragment.wifiCheckBox.setChecked(fragment.firewall.blockWifi);
					this.fragment.wifiCheckBox.setOnCheckChangeListener(this.fragment);
					this.fragment.wifiCheckBox.setEnabled(!this.fragment.busy);
					this.fragment.apnCheckBox.setOnCheckChangeListener(null);
					this.fragment.apnCheckBox.setChecked(fragment.firewall.blockMobile);
					this.fragment.apnCheckBox.setOnCheckChangeListener(this.fragment);
					this.fragment.apnCheckBox.setEnabled(!this.fragment.busy);

					ListView table = ((ListView) fragment.rootView.findViewById(R.id.apps_table));
					// Scroll state is saved before the adapter is replaced and restored after
					// scaling, which keeps the user's position.
					Bundle state = UiHelper.saveListViewState(table);
					FirewallListAdapter adapter = new FirewallListAdapter(this.fragment, fragment.apps);
					table.setAdapter(adapter);
					fragment.rootView.findViewById(R.id.progress_indicator).setVisibility(View.GONE);
					UiHelper.scaleViewGroup(fragment.getAppContext(), table);
					UiHelper.restoreListViewState(table, state);
					if (this.fragment.packageName != null) {
						for (BaseAppInfo entry : this.fragment.apps) {
							// Each entry matching packageName is scrolled into view. Beyond
							// position 5, the row two above it goes to the top, e.g. position 10
							// puts row 8 first; otherwise a plain smooth scroll is used. A flash
							// runnable follows after 500 ms.
							if (entry.summary.equals(this.fragment.packageName)) {
								int position = this.fragment.apps.indexOf(entry);
								if (position > 5)
									table.smoothScrollToPositionFromTop(position - 2, 0, 100);
								else
									table.smoothScrollToPosition(position);
								// new Handler() binds to the calling thread's Looper, and the
								// delayed flash runs on that Looper.
								Handler handler = new Handler();
								Runnable run = new ViewFlashRunnable(table, position, handler);
								handler.postDelayed(run, 500L);
							}
						}
					}
				}
			}
            break;
			case 1: {
				int defaultMode = FirewallFragment.DEFAULT_MODE;
				// Mode 1 and the default mode both reload the list again on completion.
				this.fragment.loadApps();
			}
            break;
			default: {
				int defaultMode = FirewallFragment.DEFAULT_MODE;
				this.fragment.loadApps();
			}
            break;
		}
	}

}
