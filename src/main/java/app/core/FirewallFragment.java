/*
 * Fragment that lists apps with per-app Wi-Fi and mobile-data firewall checkboxes, plus two global
 * checkboxes that switch each network between block-list and allow-list mode. The firewall field
 * holds the edited uid sets and global flags. Checkbox handlers change it in memory and set dirty.
 * startLoading copies the global checkboxes into it and runs a background task, and loadApps or
 * the reload button rebuild the apps list through RefreshAppsTask. Filtering works in reverse:
 * matchesFilter returns true to hide an entry, and addIfVisible keeps the others. getStateCount
 * and getStateLabel compare the edited rules with the saved ones, then apply, save and record the
 * boot mode.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import ccc71.nm.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import lib3c.app.network.dialogs.filter_dialog;
import lib3c.service.boot.lib3c_boot_service;
import lib3c.service.firewall.lib3c_firewall_service;
import lib3c.ui.widgets.lib3c_edit_text;
import lib3c.ui.widgets.lib3c_firewall_check_box;

public class FirewallFragment extends BootToggleFragment implements Marker2, SearchHinted, FirewallCheckListener, View.OnClickListener {
    public static final int DEFAULT_MODE;
    public Firewall firewall;
    /**
     * Set whenever rules or modes change on screen; reloadIfDirty consumes it, and the reload
     * button clears it.
     */
    public boolean dirty;
    /**
     * Comma-separated group filter read by matchesFilter; the constructor fixes it to the empty
     * string.
     */
    public final String groupFilter;
    public String textFilter;
    public String packageName;
    public Button sortButton;
    /**
     * Position of the last search hit. The value -1 means the next search starts after the first
     * visible row.
     */
    public int searchIndex;
    public lib3c_firewall_check_box wifiCheckBox;
    public lib3c_firewall_check_box apnCheckBox;
    /**
     * Null means no filter. True keeps apps whose mobile check equals firewall.blockMobile, and
     * false keeps the others; wifiAllowedFilter works the same for Wi-Fi.
     */
    public Boolean apnAllowedFilter;
    public Boolean wifiAllowedFilter;
    public ArrayList<FirewallAppEntry> apps;
    public IdentifierType sortMode;
    public boolean apnSupported;
    public AppDatabase database;
    /**
     * Each row holds a toolbar button id and two drawables, and getTintColors hands the table out
     * as is.
     */
    public final int[][] toolbarButtons;
    /**
     * Held while saved rules are loaded for the comparison in getStateCount.
     */
    public final Object lock = new Object();

    static {
        DEFAULT_MODE = 0;
    }

    public FirewallFragment() {
        dirty = false;
        groupFilter = "";
        textFilter = "";
        searchIndex = -1;
        sortMode = IdentifierType.Name;
        toolbarButtons = new int[][]{
                {
                        R.id.button_sort,
                        R.drawable.collections_sort_by_size,
                        R.drawable.collections_sort_by_size_light
                },
                {
                        R.id.button_reload,
                        R.drawable.content_undo,
                        R.drawable.content_undo_light
                },
                {
                        R.id.button_clear,
                        R.drawable.ic_close,
                        R.drawable.ic_close_light
                }
        };
    }

    /**
     * Finds the next app after the current position whose name, summary, uid or count contains the
     * lowercased filter, then scrolls to it. If nothing is found to the end, it wraps to the top.
     * Repeated calls step through matches: with searchIndex -1 and row 5 first visible, the scan
     * starts at row 6.
     */
    @Override
    public final void applySearch(String filter) {
        int start;
        ListView lv;
        int count;
        String filter1 = filter.toLowerCase();
        lv = rootView.findViewById(R.id.apps_table);
        start = searchIndex;
        if (start == -1) {
            start = lv.getFirstVisiblePosition();
        }
        int result = -1;
        ArrayList apps = this.apps;
        count = apps.size();
        // continue after the starting position
        for (int position = start + 1; position < count; position++) {
            FirewallAppEntry app = (FirewallAppEntry) apps.get(position);
            // Name and summary are tested first. The appInfo uid and the count are tested only
            // when neither matches, and the uid stays empty when appInfo is null.
            if ((!app.sortName.toLowerCase().contains(filter1)) && (!app.summary.toLowerCase().contains(filter1))) {
                String uid = "";
                if (app.appInfo != null) {
                    uid = String.valueOf(app.appInfo.uid);
                }
                if (uid.contains(filter1) || String.valueOf(app.count).contains(filter1)) {
                    result = position;
                    break;
                }
            } else {
                result = position;
                break;
            }
        }

        // The wrap-around pass tests count, which holds the uid, so it finds what the first pass finds.
        if (result == -1) {
            // end not found, search beginning
            for (int position = 0; position < count; position++) {
                FirewallAppEntry app = (FirewallAppEntry) apps.get(position);
                if ((!app.sortName.toLowerCase().contains(filter1)) && (!app.summary.toLowerCase().contains(filter1)) && (!String.valueOf(app.count).contains(filter1))) {
                    continue;
                }
                result = position;
                break;
            }
        }

        // With no match anywhere, searchIndex and the scroll position stay as they were.
        if (result != -1) {
            searchIndex = result;
            lv.smoothScrollToPositionFromTop(result, 0, 250);
        }
    }

    @Override
    public final int getSearchHint() {
        return R.string.search_app_package_uid_hint;
    }

    /**
     * Per-app boxes carry their entry as tag and change the firewall uid sets. The two global
     * boxes instead switch a network's mode, redraw the list and reload it in the background.
     * Either way the edit is only in memory until reapplied, so dirty is set and reload is
     * enabled.
     */
    @Override
    public final void onCheckChanged(lib3c_firewall_check_box cb, boolean checked) {
        FirewallAppEntry app;
        ListView lv;
        int id;

        Context context = getAppContext();
        if (context == null)
            return;
        if (wifiCheckBox != cb && apnCheckBox != cb) {
            app = (FirewallAppEntry) cb.getTag();
            id = cb.getId();
            // Channel 1 is the Wi-Fi uid set and 2 the mobile one, the same numbers used for both
            // add and remove.
            if (id == R.id.firewall_wifi) {
                if (checked) {
                    firewall.addUid(1, app);
                } else {
                    firewall.removeUid(1, app);
                }
            } else if (id == R.id.firewall_apn) {
                if (checked) {
                    firewall.addUid(2, app);
                } else {
                    firewall.removeUid(2, app);
                }
            }

            // Checking a box asks for battery-optimisation exemption if the app is still
            // optimised; unchecking never asks.
            if (checked) {
                if (UiHelper.isBatteryOptimized(context))
                    ViewHelpers.requestDozeWhitelisting(context);
            }

            // Every entry sharing the uid is updated, so apps under one uid show the same state.
            // Entries without appInfo are skipped here.
            if (apps != null) {
                int count = apps.size();
                for (int i = 0; i < count; i++) {
                    FirewallAppEntry had = apps.get(i);
                    if (app.appInfo != null && had.appInfo != null && app.appInfo.uid == had.appInfo.uid) {
                        if (id == R.id.firewall_wifi)
                            had.wifiChecked = checked;
                        else
                            had.mobileChecked = checked;
                    }
                }
            }

            reloadState();
        } else {
            // wifi or APN policy
            lv = rootView.findViewById(R.id.apps_table);
            FirewallListAdapter appListAdapter = (FirewallListAdapter) lv.getAdapter();
            if (appListAdapter != null) {
                // Both flags are read from the boxes so the adapter gets the full current pair,
                // even though only the clicked network's firewall flag is written.
                boolean blockWifi = wifiCheckBox.checked;
                boolean blockMobile = apnCheckBox.checked;
                String type = null;
                if (wifiCheckBox == cb) {
                    type = getString(R.string.text_wifi);
                    firewall.blockWifi = blockWifi;
                } else {
                    type = getString(R.string.label_data);
                    firewall.blockMobile = blockMobile;
                }

                dirty = true;
                appListAdapter.wifiCheckMode = blockWifi;
                appListAdapter.apnCheckMode = blockMobile;
                appListAdapter.notifyDataSetChanged();
                if (blockWifi || blockMobile) {
                    if (UiHelper.isBatteryOptimized(context))
                        ViewHelpers.requestDozeWhitelisting(context);
                }

                // Mode 1 refresh rebuilds the list under the new mode.
                new RefreshAppsTask(this, 1).execute(new Void[0]);

                // A checked global box is announced as allow-list mode for that network, an
                // unchecked one as block-list mode.
                String text = getString(checked ? R.string.text_white_list_mode : R.string.text_black_list_mode, new Object[]{type});

                Context cbContext = cb.getContext();
                if (cbContext != null)
                    CommonUtils.showToast(cbContext, text);
                else
                    Snackbar.make(cb, text, Snackbar.LENGTH_SHORT).show();
            }
        }
        dirty = true;
        rootView.findViewById(R.id.button_reload).setEnabled(true);
    }

    /**
     * Returns true when the entry must be hidden. The text filter is compared as is with
     * lowercased names, then groups, APN and Wi-Fi state are tested, and the parent filter gets
     * the final say.
     */
    @Override
    public final boolean matchesFilter(BaseAppInfo item) {
        FirewallAppEntry appEntry = (FirewallAppEntry) item;
        // Filter the text
        if (textFilter != null && textFilter.length() != 0) {
            // When both names are null the text filter is skipped. When only one is null, the
            // other is checked. The last test runs only when both are non-null.
            if (appEntry.summary != null || appEntry.sortName != null) {
                if (appEntry.summary == null && !appEntry.sortName.toLowerCase(Locale.getDefault()).contains(textFilter))
                    return true;
                if (appEntry.sortName == null && !appEntry.summary.toLowerCase(Locale.getDefault()).contains(textFilter))
                    return true;
                if (appEntry.summary != null && appEntry.sortName != null
                        && !appEntry.summary.toLowerCase(Locale.getDefault()).contains(textFilter)
                        && !appEntry.sortName.toLowerCase(Locale.getDefault()).contains(textFilter)
                        && !String.valueOf(appEntry.count).contains(textFilter))
                    return true;
            }
        }

        // filter groups
        if (groupFilter == null || groupFilter.length() == 0)
            ;
        else {
            // Groups are matched against the entry's comma-joined groups string. "none" hides
            // grouped apps and "-none" hides ungrouped ones. Otherwise each name must appear at
            // the start or after a comma, and a leading "-" inverts it: "a,-b" keeps apps in group
            // a but not in b.
            String filters[] = groupFilter.split(",");
            if (filters.length == 1 && filters[0].equals("none")) {
                if (appEntry.groups != null && appEntry.groups.length() != 0)
                    return true;
            } else if (filters.length == 1 && filters[0].equals("-none")) {
                if (appEntry.groups == null || appEntry.groups.length() == 0)
                    return true;
            } else {
                // A null groups string is stored back as empty, so the contains tests below cannot
                // fail on null.
                if (appEntry.groups == null)
                    appEntry.groups = "";
                for (String filter1 : filters) {
                    if (filter1.startsWith("-")) {
                        // black listed group
                        if (appEntry.groups.contains("," + filter1.substring(1)) || appEntry.groups.startsWith(filter1.substring(1)))
                            return true;
                    } else {
                        // white listed group
                        if (!appEntry.groups.contains("," + filter1) && !appEntry.groups.startsWith(filter1))
                            return true;
                    }
                }
            }
        }

        // filter APN
        if (apnAllowedFilter != null) {
            if (apnAllowedFilter && appEntry.mobileChecked != firewall.blockMobile)
                return true;
            if (!apnAllowedFilter && appEntry.mobileChecked == firewall.blockMobile)
                return true;
        }

        // filter WiFi
        if (wifiAllowedFilter != null) {
            if (wifiAllowedFilter && appEntry.wifiChecked != firewall.blockWifi)
                return true;
            if (!wifiAllowedFilter && appEntry.wifiChecked == firewall.blockWifi)
                return true;
        }

        // Reached only if no local test hid the entry.
        return super.matchesFilter(appEntry);
    }

    @Override
    public final String getHelpURL() {
        return "https://docs.example/wp/?page_id=270";
    }

    @Override
    public final int[][] getTintColors() {
        return toolbarButtons;
    }

    /**
     * True if any text, group, APN or Wi-Fi filter is active.
     */
    public final boolean hasFilter() {
        return (textFilter != null && textFilter.length() != 0) || (groupFilter != null && groupFilter.length() != 0) || apnAllowedFilter != null || wifiAllowedFilter != null;
    }

    // Leaving the tab applies the rules edited on it.
    @Override
    public final void clearFilter() {
        super.clearFilter();
        reloadIfDirty();
    }

    /**
     * startLoading runs with no callback; the flag is cleared right after the task starts, not
     * when it finishes.
     */
    public final void reloadIfDirty() {
        if (dirty) {
            startLoading(null);
            dirty = false;
        }
    }

    @Override
    public final boolean handleContextItem(MenuItem item) {
        int itemId = item.getItemId();
        // Each sort choice relabels the sort button, stores the mode and reloads through
        // refreshList; unknown items go to the parent.
        if (itemId == R.id.menu_sort_name) {
            sortButton.setText(R.string.text_name);
            sortMode = IdentifierType.Name;
            refreshList();
            return true;
        }
        if (itemId == R.id.menu_sort_package) {
            sortButton.setText(R.string.text_packages);
            sortMode = IdentifierType.Package;
            refreshList();
            return true;
        }
        if (itemId == R.id.menu_sort_uid) {
            sortButton.setText("UID");
            sortMode = IdentifierType.UID;
            refreshList();
            return true;
        }
        return super.handleContextItem(item);
    }

    @Override
    public final void applyFilter() {
        super.applyFilter();
        loadApps();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 9860 is the filter dialog started from the options menu, and -1 is
        // Activity.RESULT_OK. The two network filters are taken as raw Boolean extras, so a
        // missing key leaves them null, which means no filter.
        if (requestCode == 9860 && resultCode == -1 && data != null) {
            filterMode = (FilterType) data.getSerializableExtra("filterType");
            textFilter = data.getStringExtra("textFilter");
            Bundle extra = data.getExtras();
            if (extra != null) {
                apnAllowedFilter = (Boolean) extra.get("filterAPNAllowed");
                wifiAllowedFilter = (Boolean) extra.get("filterWiFiAllowed");
            }
            onFilterUpdated();
            // Only the filter mode survives restarts, as an int ordinal under a key that includes
            // the fragment tag.
            String key = "appFilter_" + getTag();
            AppHelper.putIntPref(filterMode.ordinal(), key);
            loadApps();
        } else if (requestCode == 100 && resultCode == -1) {
            loadApps();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onClick(View v) {
        boolean needUpdate = false;
        int id = v.getId();
        if (id == R.id.button_reload) {
            // Reload clears dirty and reapplies through mode 2 of the refresh task.
            dirty = false;
            new RefreshAppsTask(this, 2).execute(new Void[0]);
        } else {
            if (id == R.id.button_clear) {
                if (apps != null) {
                    int count = apps.size();
                    for (int i = 0; i < count; i++) {
                        FirewallAppEntry app = apps.get(i);
                        // Tracks whether any entry was checked. Only then are both uid sets
                        // emptied and reload enabled, but the list is reloaded either way.
                        needUpdate |= (app.wifiChecked || app.mobileChecked);
                        app.wifiChecked = false;
                        app.mobileChecked = false;
                    }
                    if (needUpdate) {
                        if (firewall == null)
                            firewall = new Firewall(getAppContext());
                        firewall.mobileUids.clear();
                        firewall.wifiUids.clear();
                        dirty = true;
                        rootView.findViewById(R.id.button_reload).setEnabled(true);
                    }
                    loadApps();
                    reloadState();
                }
            } else if (id == R.id.button_sort) {
                FragmentActivity act = getActivity();
                if (act == null)
                    return;
                // The sort menu only opens when sorting is unlocked for this activity.
                if (SortPermissionHelper.isUnlocked(act, LicenseCheck.createInAppsHelper().getSortApps())) {
                    // The button is registered only around the show call, so the menu is tied to
                    // this click and not to long presses.
                    registerForContextMenu(v);
                    if (Build.VERSION.SDK_INT >= 24)
                        ContextMenuHelper.showContextMenu(v);
                    else
                        v.showContextMenu();
                    unregisterForContextMenu(v);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database opened here is closed in onDestroy.
        this.database = new AppDatabase(getAppContext());
        this.apnSupported = AppHelper.hasTelephony(getAppContext());
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v == sortButton) {
            Activity act = getActivity();
            if (act != null) {
                MenuInflater inflater = act.getMenuInflater();
                inflater.inflate(R.menu.menu_sort_firewall, menu);
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.network_firewall, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateLayout(container, inflater, R.layout.at_network_firewall);
        Bundle b = getArguments();
        if (b != null) {
            packageName = b.getString("app.package");
        }
        rootView.findViewById(R.id.button_reload).setOnClickListener(this);
        rootView.findViewById(R.id.button_clear).setOnClickListener(this);
        sortButton = rootView.findViewById(R.id.button_sort);
        sortButton.setOnClickListener(this);
        wifiCheckBox = rootView.findViewById(R.id.cb_block_wifi);
        wifiCheckBox.setOnCheckChangeListener(this);
        apnCheckBox = rootView.findViewById(R.id.cb_block_apn);
        apnCheckBox.setOnCheckChangeListener(this);
        // Without telephony the mobile box and its label are hidden, and the firewall keeps
        // whatever blockMobile the hidden box reports.
        if (!apnSupported) {
            apnCheckBox.setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_apn).setVisibility(View.GONE);
        }
        // Labels are drawn at 60% of the app font size, so a size of 20 gives 12.
        float fontSize = AppHelper.getFontSize();
        ((TextView) rootView.findViewById(R.id.tv_wifi)).setTextSize(fontSize * 0.6f);
        ((TextView) rootView.findViewById(R.id.tv_apn)).setTextSize(fontSize * 0.6f);
        return rootView;
    }

    @Override
    public final void onDestroy() {
        database.close();
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_filter_app) {
            Intent intent = new Intent(getAppContext(), filter_dialog.class);
            intent.putExtra("filterType", filterMode);
            intent.putExtra("textFilter", textFilter);
            if (apnAllowedFilter != null)
                intent.putExtra("filterAPNAllowed", apnAllowedFilter);
            if (wifiAllowedFilter != null)
                intent.putExtra("filterWiFiAllowed", wifiAllowedFilter);
            // The result comes back through onActivityResult with request 9860.
            startActivityForResult(intent, 9860);
            return true;
        }
        if (itemId == R.id.menu_save) {
            FragmentActivity act = getActivity();
            final lib3c_edit_text view = new lib3c_edit_text(act);
            // The save dialog suggests the current date as the profile name.
            String date = DateFormats.dateFormat.format(new Date());
            view.setText(date);
            // The visible-password variation together with no-suggestions keeps the keyboard from
            // autocorrecting the name.
            final int inputTypes = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            view.setInputType(inputTypes);
            AlertBuilder profileNameDlg = new AlertBuilder(act);
            profileNameDlg.setTitle(lib3c.widgets.R.string.text_widget_name);
            profileNameDlg.setView(view);
            profileNameDlg.setPositiveButton(R.string.text_yes, new SaveWidgetListener(this, view, act, 0));
            profileNameDlg.setNegativeButton(R.string.text_no, null);
            profileNameDlg.show(true);
        } else if (itemId == R.id.menu_load) {
            FragmentActivity act = getActivity();
            LoadWidgetListener listener = new LoadWidgetListener(this, act);
            // Profiles are picked from the firewall folder under the app data directory.
            FileChooserDialog files = new FileChooserDialog(act, getString(lib3c.widgets.R.string.text_widget_select),
                    AppHelper.getDataDirectory(act) + "/firewall/", false, listener);
            files.prepare();
            files.show();
        }

        // Save and load fall through here, so their return value is whatever the parent returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("textFilter", textFilter);
        // Null filters are not stored, and Bundle.get returns null for a missing key, so a restore
        // gives back the same null.
        if (apnAllowedFilter != null)
            outState.putBoolean("filterAPNAllowed", apnAllowedFilter);
        if (wifiAllowedFilter != null)
            outState.putBoolean("filterWiFiAllowed", wifiAllowedFilter);
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            textFilter = (String) savedInstanceState.get("textFilter");
            apnAllowedFilter = (Boolean) savedInstanceState.get("filterAPNAllowed");
            wifiAllowedFilter = (Boolean) savedInstanceState.get("filterWiFiAllowed");
        }
    }

    /**
     * Reloads with a callback that runs once loading ends, unlike reloadIfDirty.
     */
    public final void refreshList() {
        startLoading(new FirewallApplyCallback(this));
    }

    /**
     * Returns the stored boot mode, negated when the saved rules differ from the ones being
     * edited. For example, mode 2 with unsaved edits gives -2. Mode 0, or a firewall not yet
     * built, skips the comparison.
     */
    @Override
    public final int getStateCount() {
        Context ac = getAppContext();
        int fw_state = lib3c_firewall_service.getFirewallBoot();
        if (fw_state != 0 && firewall != null) {
            Firewall tmp = new Firewall(ac);
            synchronized (lock) {
                tmp.loadRules();
            }
            // saved rules differ from the ones being edited
            if (!tmp.equals(firewall))
                fw_state = -fw_state;
        }
        return fw_state;
    }

    @Override
    public final int getStateLabel(int state) {
        Context context = getAppContext();
        Log.e("3c.app.network", "set fw boot state " + state);
        if (firewall == null)
            firewall = new Firewall(context);
        // The global checkboxes override the firewall's flags before the rules are applied and
        // saved, so the boot mode always stores the rules on screen.
        firewall.blockMobile = apnCheckBox.checked;
        firewall.blockWifi = wifiCheckBox.checked;
        firewall.apply();
        firewall.saveConfig();
        // Mode 2 also installs a script. If that fails, the mode drops to 1, so the stored value
        // only reflects a script that was installed.
        if (state == 2) {
            Log.e("3c.app.network", "set fw boot init.d " + state);
            if (!firewall.installScript()) {
                Log.e("3c.app.network", "failed set fw boot init.d " + state);
                state = 1;
            }
        }
        // Any mode other than 2 runs the background task in mode 4, which the log calls a reset.
        if (state != 2) {
            Log.e("3c.app.network", "reset fw boot init.d " + state);
            new BackgroundTask3(firewall, 4).execute(new Void[0]);
        }
        // The returned value is the mode actually stored, which may differ from the one requested.
        lib3c_firewall_service.setFirewallBoot(state);
        lib3c_boot_service.updateReceiverState(context);
        lib3c_firewall_service.updateReceiverEnabled(context, false);
        return state;
    }

    /**
     * Adds the entry only when matchesFilter does not hide it.
     */
    public final void addIfVisible(ArrayList list, FirewallAppEntry appEntry) {
        if (!this.matchesFilter(appEntry))
            list.add(appEntry);
    }

    public final void startLoading(FirewallApplyCallback callback) {
        if (firewall == null) {
            firewall = new Firewall(getAppContext());
        }
        // Copying the checkbox state before the task starts means the background work sees the
        // current global modes.
        firewall.blockMobile = apnCheckBox.checked;
        firewall.blockWifi = wifiCheckBox.checked;
        new BackgroundTask2(this, firewall, callback, 0).execute(new Void[0]);
    }

    /**
     * Builds an entry for a uid that has no package, labelled with name and shown with a generic
     * icon. The count field holds the uid, which the search and text filter test.
     */
    public final FirewallAppEntry createAppEntry(Context context, int uid, String name) {
        // Uid 0 is stored as -6, and both uid-set lookups below use that value.
        if (uid == 0)
            uid = -6;
        FirewallAppEntry appEntry = new FirewallAppEntry();
        appEntry.sortName = name;
        appEntry.summary = name;
        appEntry.icon = DrawableUtils.getDrawableSafe(context, R.drawable.kernel64);
        appEntry.count = uid;
        if (firewall.wifiUids.contains(uid))
            appEntry.wifiChecked = true;
        if (firewall.mobileUids.contains(appEntry.count))
            appEntry.mobileChecked = true;
        return appEntry;
    }

    public final FirewallAppEntry createAppEntryByPackage(Context context, String packageName, String name) {
        // The uid is looked up with Process.getUidForName on the name argument, and the entry is
        // labelled with packageName.
        int uid = android.os.Process.getUidForName(name);
        return createAppEntry(context, uid, packageName);
    }

    public final void loadApps() {
        // Mode 0 refresh, the plain reload used after filter changes.
        new RefreshAppsTask(this, 0).execute(new Void[0]);
    }
}
