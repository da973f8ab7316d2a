/*
 * Runs one of six background jobs picked by the type code fixed at construction: building the
 * network tab screen (0), loading and applying a saved firewall config (1), listing installed
 * notification icon packs (2), polling running processes for an app (3), checking whether an app's
 * external data folder can be read (4), and refreshing widget and receiver state (any other code).
 * Work is split between a background phase and a post phase, each switching on type. The fields
 * target, payload and success carry state between the phases, and their meaning depends on type.
 * Type 3 also reports through onProgressUpdate before the post phase runs.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TableLayout;
import android.widget.TableRow;

import ccc71.at.activities.network.at_network_tabs;
import ccc71.nm.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib3c.app.network.services.at_connection_service;
import lib3c.lib3c_root;
import lib3c.notifications.activities.lib3c_notification_packs;
import lib3c.overlay.widget.service.lib3c_overlay_widget_receiver;
import lib3c.widgets.lib3c_widget_base;

public final class BackgroundTask extends BackgroundTask4 {
    /**
     * Selects the job in every switch; 0 to 4, with any other value taking the widget refresh
     * path.
     */
    public final int type;
    /**
     * Object the job acts on, cast per type: the network tabs activity (0), a LoadWidgetListener
     * (1), the notification packs activity (2) or an AppActionsDialog (3 and 4).
     */
    public final Object target;
    /**
     * Per-type input or output: the launch Intent (0), a FileHandle of the config file (1), the
     * PackageManager (2), the BooleanCallback (3), a View stored during the background phase (4)
     * or a Context (other types).
     */
    public Object payload;
    /**
     * Result of the background phase that the post phase reads; type 3 instead takes it as an
     * input that widens the polling window.
     */
    public boolean success;

    /**
     * Constructor for the types without a dedicated one, such as 0, 1 and the widget refresh path;
     * payload must match the cast its type performs.
     */
    public BackgroundTask(int type, Object target, Object payload) {
        super();
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Untyped entry point; every type but 4 forwards to the typed overload below, while type 4
     * works here because its argument array holds Views rather than Voids.
     */
    @Override
    public final Object doInBackground(Object[] arrayOfVoid) {
        switch (type) {
            case 0:
                doInBackground((Void[]) arrayOfVoid);
                return null;
            case 1:
                doInBackground((Void[]) arrayOfVoid);
                return null;
            case 2:
                doInBackground((Void[]) arrayOfVoid);
                return null;
            case 3:
                doInBackground((Void[]) arrayOfVoid);
                return null;
            case 4:
                // The first View passed at execution is kept so the post phase can show or hide
                // it; an empty array would throw here.
                this.payload = ((View[]) arrayOfVoid)[0];
                // success becomes the canRead result of the handle AppHelper opens for this app's
                // folder under /sdcard/Android/data.
                this.success = AppHelper.openFileSource("/sdcard/Android/data/" + ((AppActionsDialog) this.target).packageName).canRead();
                return null;
            default:
                doInBackground((Void[]) arrayOfVoid);
                return null;
        }
    }

    /**
     * Every type takes the same route to the typed overload, which does its own switch on type.
     */
    @Override
    public final void onPostExecute(Object o) {
        switch (this.type) {
            case 0:
                onPostExecute((Void) o);
                return;
            case 1:
                onPostExecute((Void) o);
                return;
            case 2:
                onPostExecute((Void) o);
                return;
            case 3:
                onPostExecute((Void) o);
                return;
            case 4:
                onPostExecute((Void) o);
                return;
            default:
                onPostExecute((Void) o);
                return;
        }
    }

    /**
     * Only type 3 acts on progress itself; other types pass it to the base class unchanged.
     */
    @Override
    public final void onProgressUpdate(Object[] arrayOfProgress) {
        switch (this.type) {
            case 3:
                // The single published value is the type field of the matching StatsRecord from
                // the poll loop, and it becomes the dialog's pid.
                Integer[] isome = (Integer[]) arrayOfProgress;
                super.onProgressUpdate(isome);
                ((AppActionsDialog) this.target).pid = isome[0];
                // Reports true as soon as the process is found, before the post phase; that phase
                // sends false only if pid is still 0.
                BooleanCallback callback = (BooleanCallback) this.payload;
                if (callback != null) {
                    callback.onResult(true);
                }
                break;
            default:
                super.onProgressUpdate(arrayOfProgress);
                break;
        }
    }

    public static final int DEFAULT_ORDER = 0;

    /**
     * Type 4: payload stays null until the background phase stores the View passed at execution.
     */
    public BackgroundTask(AppActionsDialog hostActivity) {
        super();
        this.type = 4;
        this.target = hostActivity;
    }

    /**
     * Type 3: result true makes the background phase poll up to 15 times instead of once;
     * completion receives the outcome.
     */
    public BackgroundTask(AppActionsDialog appActions, boolean result, BooleanCallback completion) {
        super();
        this.type = 3;
        this.target = appActions;
        this.success = result;
        this.payload = completion;
    }

    /**
     * Type 2: success starts false and turns true only once a pack is added, so an empty scan
     * closes the activity.
     */
    public BackgroundTask(lib3c_notification_packs self, PackageManager packageManager) {
        super();
        this.type = 2;
        this.target = self;
        this.payload = packageManager;
        this.success = false;
    }

    /**
     * Typed post phase; reads the success and payload values the background phase left.
     */
    public final void onPostExecute(Void param) {
        Object capturedTarget = this.target;

        switch (this.type) {
            case 0:
                String selectedNetTab = null;
                // The tab named by the launch intent wins; the last saved tab is the fallback.
                String lastTab = AppHelper.getStringPref("lastNetScreen", null);

                Intent intentLaunchedWith = (Intent) (this.payload);
                if (intentLaunchedWith != null) {
                    selectedNetTab = intentLaunchedWith.getStringExtra("ccc71.at.net_id");
                }
                if (selectedNetTab == null) {
                    selectedNetTab = lastTab;
                }

                at_network_tabs activity = (at_network_tabs) capturedTarget;


                // With no requested tab, the hidden tab list is neither changed nor pushed to the
                // activity.
                if (selectedNetTab != null) {
                    String[] hiddenTabs = AppHelper.getHiddenNetTabs();
                    int count = hiddenTabs.length;
                    for (int index = 0; index < count; index++) {
                        // Only the first entry equal to the requested tab is removed; the loop
                        // then breaks.
                        if (!hiddenTabs[index].equals(selectedNetTab)) {
                            continue;
                        }
                        // the requested tab is hidden: remove it from the hidden tabs and save them
                        String[] remaining = new String[count - 1];
                        // Copies every entry but the one at index, shifting later ones down by
                        // one: hidden [a, b, c] with index 1 gives [a, c].
                        for (int k = 0; k < count; k++) {
                            if (k > index) {
                                remaining[k - 1] = hiddenTabs[k];
                            } else if (k != index) {
                                remaining[k] = hiddenTabs[k];
                            }
                        }
                        // Rejoins the remaining names with '|' as stored in the hidden tab
                        // preference; an empty list stores an empty string.
                        StringBuilder builder = new StringBuilder();
                        for (String tab : remaining) {
                            if (tab != null) {
                                if (builder.length() != 0) {
                                    builder.append('|');
                                }
                                builder.append(tab);
                            }
                        }
                        PreferenceEditor editor = new PreferenceEditor(AppHelper.getPreferences());
                        editor.putString("ui.hidden.tabs.net", builder.toString());
                        AppHelper.commitEditor(editor);
                        hiddenTabs = remaining;
                        break;
                    }
                    // The activity receives the possibly shortened list before tabs are added, so
                    // its hidden flags are current.
                    activity.hiddenTabs = hiddenTabs;
                    activity.updateHiddenFlags();
                }

                // Tabs are added in this fixed order before the adapter is built; the summary tab
                // is always present.
                activity.addTab("info", activity.getString(R.string.text_summary), NetworkSummaryFragment.class, null);

                // Root, the pseudo shell or API 28 and below are each enough for the running tab.
                if (lib3c_root.rootAvailable || lib3c_root.pseudoShellActive || AppHelper.isSdkAtMost(28)) {
                    activity.addTab("running", activity.getString(R.string.text_net_running), NetworkDetailsFragment.class, null);
                }

                if (AppHelper.isSdkAtLeast(23)) {
                    activity.addTab("graphics", activity.getString(R.string.text_graphics), GraphFragment.class, null);
                }

                // On API 23 and above the details tab gets force_api23 set to true.
                if (AppHelper.isSdkAtLeast(23)) {
                    Bundle args = new Bundle();
                    args.putBoolean("force_api23", true);
                    activity.addTab("details", activity.getString(R.string.button_details), AppListFragment.class, args);
                } else {
                    activity.addTab("details", activity.getString(R.string.button_details), AppListFragment.class, null);
                }

                if (AppHelper.isSdkAtMost(22)) {
                    activity.addTab("wifi_prio", activity.getString(R.string.text_net_wifi_prio), WifiFragment.class, null);
                }

                // Added only when the Wi-Fi config status read in the background was 0 or more.
                if (success) {
                    activity.addTab("wifi_mac", activity.getString(R.string.title_wifi_mac), SensitiveBackupFragment.class, null);
                }

                // The remaining tabs need root.
                if (lib3c_root.rootAvailable) {
                    if (AppHelper.hasTelephony(activity.getApplicationContext())) {
                        activity.addTab("vpn_tether", activity.getString(R.string.title_vpn_tether), VpnTetherFragment.class, null);
                    }
                    String packageName = null;
                    Intent intent = (Intent) (this.payload);
                    if (intent != null) {
                        packageName = intent.getStringExtra("app.package");
                    }

                    // When the intent names a package, the firewall tab receives it and becomes
                    // the selected tab, overriding the earlier choice.
                    if (packageName != null) {
                        Bundle args = new Bundle();
                        args.putString("app.package", packageName);
                        activity.addTab("firewall", activity.getString(R.string.text_net_firewall), FirewallFragment.class, args);
                        selectedNetTab = "firewall";
                    } else {
                        activity.addTab("firewall", activity.getString(R.string.text_net_firewall), FirewallFragment.class, null);
                    }

                    activity.addTab("dns", activity.getString(R.string.text_dns), DnsFragment.class, null);

                    activity.addTab("tcp", activity.getString(R.string.title_tcp_congestion), TcpFragment.class, null);
                }

                // The adapter is set only after the tab list is complete.
                activity.pager.setAdapter(new NetworkTabsAdapter(activity, activity.tabs));
                activity.pager.setOffscreenPageLimit(1);

                // Without a tab strip the activity listens to the pager directly.
                if (activity.tabStrip != null) {
                    activity.tabStrip.setViewPager(activity.pager);
                    activity.tabStrip.setOnPageChangeListener(activity);
                    activity.tabStrip.setOnLongClickListener(activity);
                } else {
                    activity.pager.addOnPageChangeListener(activity);
                }

                // A strip with one tab or none is hidden.
                if (activity.tabs.size() <= 1 && activity.tabStrip != null) {
                    activity.tabStrip.setVisibility(View.GONE);
                }

                // Runs DelayedAction with code 14 on the activity half a second later.
                Handler handler = new Handler();
                handler.postDelayed(new DelayedAction(activity, 14), 500);

                // selectedNetTab may still be null here when neither the intent nor the saved
                // preference named a tab.
                activity.selectTab(selectedNetTab);

                // Marks the strip for a width reset and lets it hear the next global layout of its
                // tab container.
                if (activity.tabStrip != null) {
                    activity.tabStrip.pendingWidthReset = true;
                    ViewTreeObserver viewTreeObserver = activity.tabStrip.tabContainer.getViewTreeObserver();
                    viewTreeObserver.addOnGlobalLayoutListener(activity.tabStrip);
                }
                break;
            case 1:
                // Type 1: on success the fragment reloads its app list after the toast; on failure
                // only the failure toast is shown.
                if (success) {
                    LoadWidgetListener loadWidgetListener = (LoadWidgetListener) capturedTarget;
                    CommonUtils.showToastRes(loadWidgetListener.context, R.string.text_op_success);
                    int updatesFlag = FirewallFragment.DEFAULT_MODE;

                    loadWidgetListener.fragment.loadApps();
                } else {
                    CommonUtils.showToastRes(((LoadWidgetListener) capturedTarget).context, R.string.text_op_failed);
                }
                break;
            case 2:
                lib3c_notification_packs self = (lib3c_notification_packs) capturedTarget;
                // Skips the rebuild if the activity is already finishing, as it is after the
                // background phase finds no packs.
                if (!self.isFinishing()) {
                    self.installedTable = (TableLayout) self.findViewById(R.id.package_list);
                    // Both tables are cleared first, so repeated runs do not duplicate rows.
                    self.installedTable.removeAllViews();

                    self.availableTable = (TableLayout) self.findViewById(R.id.package_activated);
                    self.availableTable.removeAllViews();

                    ArrayList<PackInfo> list = self.packList;
                    final int nbElem = list.size();

                    // Each pack gets a row in the package_list table; packs present in the icon
                    // mappings also get a second row, built with the flag set, in the
                    // package_activated table.
                    for (int i = 0; i < nbElem; i++) {
                        TableRow tr = lib3c_notification_packs.createPackRow(self, (PackageManager) this.payload, i, false);
                        self.installedTable.addView(tr);

                        if (lib3c_notification_packs.containsPackage(self,  self.iconMappings, list.get(i).packageName)) {
                            tr = lib3c_notification_packs.createPackRow(self,  (PackageManager) this.payload, i, true);
                            self.availableTable.addView(tr);
                        }
                    }
                    // Only the activated table is scaled.
                    UiHelper.scaleViewGroup(self, self.availableTable);
                }
                break;
            case 3:
                AppActionsDialog appActions = (AppActionsDialog) capturedTarget;
                // If the progress step never set a pid, the callback hears false; a pid set there
                // means it already heard true.
                if (appActions.pid == 0) {
                    BooleanCallback completion = (BooleanCallback) this.payload;
                    if (completion != null) {
                        completion.onResult(false);
                    }
                }
                break;
            case 4:
                // Type 4: the stored View is shown when the folder is readable and hidden
                // otherwise, then the dialog is laid out again.
                if (success) {
                    ((View) this.payload).setVisibility(View.VISIBLE);
                } else {
                    ((View) this.payload).setVisibility(View.GONE);
                }
                ((AppActionsDialog) capturedTarget).requestLayout();
                break;
            default:
                // Other types: screen state is always refreshed, widgets only when the background
                // phase found any.
                ScreenStateMonitor.refresh((Context) this.payload);
                if (success) {
                    lib3c_widget_base.updateWidgets((Context) this.payload, null, false, false, false);
                }
        } // end of switch
    }

    /**
     * Typed background work for every type but 4.
     */
    public final Void doInBackground(Void... params) {
        switch (type) {
            case 0:
                // Root is initialised before the Wi-Fi config is read; a WifiConfigReader.status
                // below 0 after construction leaves the wifi_mac tab out.
                lib3c_root.initRoot();
                new WifiConfigReader();
                success = WifiConfigReader.status >= 0;
                break;
            case 1:
                LoadWidgetListener target = (LoadWidgetListener) this.target;
                BufferedReader periodicReader = null;
                try {
                    // Reads only the first line of the config file through a 512-char buffer; an
                    // empty file passes null to parseConfig.
                    periodicReader = new BufferedReader(new FileReader(((FileHandle) this.payload).getPath()), 512);
                    String line = periodicReader.readLine();

                    // A fresh Firewall replaces the fragment's previous one before parsing and
                    // applying.
                    target.fragment.firewall = new Firewall(target.context);
                    target.fragment.firewall.parseConfig(line);

                    target.fragment.firewall.apply();
                    // Reached only if reading, parsing and applying all succeed; any exception is
                    // swallowed and success stays false.
                    success = true;
                } catch (Exception e) {
                } finally {
                    // The reader is closed whether or not an exception occurred; a failure on
                    // close is ignored.
                    if (periodicReader != null) {
                        try {
                            periodicReader.close();
                        } catch (IOException e) {
                        }
                    }
                }
                break;
            case 2:
                lib3c_notification_packs backgroundTaskTarget = (lib3c_notification_packs) this.target;

                // Preferences are set up before the icon mappings are loaded.
                AppHelper.initPreferences(backgroundTaskTarget);

                backgroundTaskTarget.iconMappings = DrawableUtils.loadIconMappings(backgroundTaskTarget);

                // Installed packages are read once, before the mapping cleanup, and serve the pack
                // scan below.
                List<PackageInfo> packages = ((PackageManager) this.payload).getInstalledPackages(0);
                int nb;

                // Cleanup is skipped when there are no mappings.
                if (backgroundTaskTarget.iconMappings.size() != 0) {
                    nb = backgroundTaskTarget.iconMappings.size();
                    boolean needsWrite = false;
                    for (int i = 0; i < nb; i++) {
                        IconMapping m = backgroundTaskTarget.iconMappings.get(i);
                        // Check package installed
                        String pack = m.packageName;
                        // Mappings are kept only for icon packs of those prefixes that are
                        // installed and meant for this app; the rest are removed and the list is
                        // saved once.
                        if (pack.startsWith("ccc71.pmw.icons") || pack.startsWith("ccc71.bmw.icons.")) {
                            // Check meant for this app
                            if (!lib3c_notification_packs.isPackFiltered(backgroundTaskTarget.getPackageName(), pack)) {
                                // Check installed
                                try {
                                    ((PackageManager) this.payload).getPackageGids(pack);
                                } catch (PackageManager.NameNotFoundException e) {
                                    // After a removal both i and nb drop so the next pass reads
                                    // the element that moved into slot i: with [A, B, C] and B
                                    // removed at i = 1, i returns to 1 and reads C while nb falls
                                    // from 3 to 2.
                                    backgroundTaskTarget.iconMappings.remove(m);
                                    i--;
                                    nb--;
                                    needsWrite = true;
                                }
                            } else {
                                backgroundTaskTarget.iconMappings.remove(m);
                                i--;
                                nb--;
                                needsWrite = true;
                            }
                        } else {
                            backgroundTaskTarget.iconMappings.remove(m);
                            i--;
                            nb--;
                            needsWrite = true;
                        }
                    }
                    // The trimmed list is saved once, and only if something was removed.
                    if (needsWrite) {
                        DrawableUtils.saveIconMappings(backgroundTaskTarget, backgroundTaskTarget.iconMappings);
                    }
                }
                // The pack list is rebuilt from scratch on each run.
                backgroundTaskTarget.packList.clear();

                nb = packages.size();
                for(int i = 0; i < nb; i++) {
                    PackageInfo packageInfo = packages.get(i);
                    // Packs filtered for this app's package name are skipped, matching the mapping
                    // cleanup.
                    if (lib3c_notification_packs.isPackFiltered(backgroundTaskTarget.getPackageName(), packageInfo.packageName)) {
                        continue;
                    }
                    // A failure for one package drops only that package.
                    try {
                        ApplicationInfo appInfo = ((PackageManager) this.payload).getApplicationInfo(packageInfo.packageName, 0);
                        PackInfo info = new PackInfo();

                        info.label = (String) ((PackageManager) this.payload).getApplicationLabel(appInfo);
                        // Each replace removes every occurrence of its prefix, so a label carrying
                        // none of them stays unchanged.
                        info.label = info.label.replace("ST - ", "");
                        info.label = info.label.replace("ST Icons - ", "");
                        info.label = info.label.replace("BMW - ", "");
                        info.label = info.label.replace("BMW Icons - ", "");
                        info.label = info.label.replace("AT Icons - ", "");
                        info.label = info.label.replace("3C - ", "");
                        info.label = info.label.replace("3C ", "");
                        
                        info.icon = ((PackageManager) this.payload).getApplicationIcon(packageInfo.packageName);
                        
                        info.packageName = packageInfo.packageName;
                        // A package whose name contains gpu has CPU in its label turned into GPU.
                        if (info.packageName.contains("gpu") && info.label.contains("CPU")) {
                            info.label = info.label.replace("CPU", "GPU");
                        }
                        backgroundTaskTarget.packList.add(info);
                        // success turns true on the first pack added and stays true.
                        success = true;
                    } catch (Exception e) {
                    }
                }

                // Sorts by label with the mode 3 comparator.
                Collections.sort(backgroundTaskTarget.packList, new MultiComparator(3));

                // With no packs found the activity shows its empty state, the task is cancelled
                // without interrupting, and the activity finishes.
                if (!success) {
                    backgroundTaskTarget.showEmpty(true);
                    cancel(false);
                    backgroundTaskTarget.finish();
                }
                break;
            case 3:
                // Type 3: polls the running processes for the dialog's package.
                ProcessMonitor monitor = new ProcessMonitor(((AppActionsDialog) this.target).activity);
                int iterations = 1;
                if (success) {
                    iterations = 15;
                }
                // With iterations 15 the loop runs up to 15 passes, sleeping 100 ms after each
                // miss but the last, so at most 14 sleeps or about 1.4 s; a hit sets iterations to
                // 0 and ends the loop at once.
                while (iterations-- > 0) {
                    // Each refresh runs while holding the monitor's lock.
                    synchronized (monitor) {
                        monitor.refresh();
                    }
                    boolean found = false;
                    for (Object item : monitor) {
                        StatsRecord record = (StatsRecord) item;
                        if (record.second.equals(((AppActionsDialog) this.target).packageName)) {
                            found = true;
                            iterations = 0;
                            // Publishes the record's type field, which onProgressUpdate stores as
                            // the dialog's pid.
                            publishProgress(new Integer[]{record.type});
                            break;
                        }
                    }
                    if (!found && iterations > 0) {
                        SystemClock.sleep(100);
                    }
                }
                // Clears any error the monitor recorded during polling.
                if (monitor.lastException != null) {
                    monitor.lastException = null;
                }
                break;
            default: {
                // Other types: success records whether any widget exists, which decides the widget
                // update in the post phase.
                success = lib3c_widget_base.has_widgets((Context) this.payload);
                // Receiver and overlay widget state are refreshed for the Context in payload
                // regardless of success.
                at_connection_service.updateReceiverState((Context) payload, false);

                lib3c_overlay_widget_receiver receiver = new lib3c_overlay_widget_receiver();
                receiver.updateState((Context) payload);
            }
        } // end of switch
        return null;
    } // end of doinbackground
}
