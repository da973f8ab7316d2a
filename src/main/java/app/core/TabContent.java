/*
 * Provides a base Fragment for tab pages. It covers layout inflation and theming, app-list
 * filtering, the search menu with saved history, and cleanup of tracked background tasks.
 * Subclasses inflate through inflateLayout or reloadLayout, because onCreateView only returns the
 * stored rootView. applyFilter runs right away once a view and an activity exist, and otherwise
 * sets refreshPending so onResume can run it later. The search text lives in the static
 * filterText, shared by every tab, and applyFilter copies it into each tab's filterQuery. The
 * User/All/System filter mode is stored per fragment tag in preferences. Marker interfaces such as
 * SearchHinted, Marker2, ScaledTab and OptionalMarker switch features on by type checks rather
 * than overrides.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ccc71.nm.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import lib3c.lib3c_root;
import lib3c.ui.widgets.lib3c_search_view;

public class TabContent extends Fragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener, SearchView.OnSuggestionListener, HelpUrlProvider {

    public ViewGroup rootView;
    public Context appContext;

    public boolean refreshPending = false;
    public boolean viewReady = false;
    public boolean layoutReady = true;
    /**
     * Static, so one settings map is shared by all tabs. Only the "ui.hidden.tabs.net" key is read
     * and written here.
     */
    public static final HashMap settings = new HashMap();

    //====Filter===========================================================================
    public static String filterText = null;
    public String filterQuery = null;
    public FilterType filterMode = FilterType.All;
    public lib3c_search_view searchView;
    /**
     * Keys are BackgroundTask4 objects and values are Throwables, as onDestroy reads them. tasks
     * is the same map under another name, not a copy.
     */
    public final HashMap runningTasks = new HashMap();
    public final HashMap tasks = runningTasks;

    /**
     * Returns true either when the filter mode keeps the app (User with enabled set, System with
     * enabled clear) or when a query is set and neither sortName nor summary contains it. With no
     * query, or with both fields null, it returns false. Only the app's fields are lowercased, so
     * filterQuery must already be lowercase, as onQueryTextSubmit supplies it. Example: query
     * "cam" with sortName "Camera" gives false, and sortName "Maps" with a null summary gives
     * true.
     */
    public boolean matchesFilter(BaseAppInfo appInfo) {
        if (this.filterMode != FilterType.All) {
            if (this.filterMode == FilterType.User && appInfo.enabled) {
                return true;
            }
            if (this.filterMode == FilterType.System && !appInfo.enabled) {
                return true;
            }
        }
        if (this.filterQuery == null || this.filterQuery.length() == 0 || (appInfo.sortName == null && appInfo.summary == null)) {
            return false;
        }
        if (appInfo.sortName == null) {
            if (appInfo.summary.toLowerCase(Locale.getDefault()).contains(this.filterQuery)) {
                return false;
            }
            return true;
        } else if (appInfo.summary != null) {
            return !appInfo.sortName.toLowerCase(Locale.getDefault()).contains(this.filterQuery) && !appInfo.summary.toLowerCase(Locale.getDefault()).contains(this.filterQuery);
        } else {
            if (appInfo.sortName.toLowerCase(Locale.getDefault()).contains(this.filterQuery)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Tries the cached context first, then the activity's application context, then lib3c_root's
     * global context. This keeps the method usable before attach or after detach.
     */
    public final Context getAppContext() {
        if (this.appContext == null) {
            Context context = getActivity();
            this.appContext = context;
            if (context != null) {
                this.appContext = context.getApplicationContext();
            }
        }
        if (this.appContext == null) {
            this.appContext = lib3c_root.getAppContext();
        }
        return this.appContext;
    }

    public void onFilterUpdated() {
        // Hook for subclasses to react to a filter mode change
    }

    @Override
    public String getHelpURL() {
        FragmentActivity activity = getActivity();
        if (activity instanceof HelpUrlProvider) {
            return ((HelpUrlProvider) activity).getHelpURL();
        }
        return "https://help.example/wp/?page_id=209";
    }

    public int[][] getTintColors() {
        return null;
    }

    public boolean showsWifiApIcon() {
        return false;
    }

    public final void refreshOptionsMenu() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.invalidateOptionsMenu();
        }
    }

    public final boolean isActivityGone() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() ) {
            return true;
        }
        return false;
    }

    /**
     * Clearing viewReady makes onContextItemSelected ignore items until applyFilter runs again.
     */
    public void clearFilter() {
        this.viewReady = false;
        lib3c_search_view svChildLayout = this.searchView;
        if (svChildLayout != null) {
            svChildLayout.clearFocus();
        }
    }

    public boolean handleContextItem(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    // Tab hooks under the names the page subclasses override
    public void initTab() { clearFilter(); }

    public void refreshTab() { applyFilter(); }

    /**
     * With no rootView or activity, the refresh is deferred through refreshPending, which onResume
     * checks. The filter text is still synced in either case.
     */
    public void applyFilter() {
        if (this.rootView == null || getActivity() == null) {
            this.refreshPending = true;
        } else {
            this.viewReady = true;
            this.refreshPending = false;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof OptionalMarker) {
            // Activities marked OptionalMarker restore the shared search text from the settings
            // map, the same key onClose clears.
            this.filterText = (String) settings.get("ui.hidden.tabs.net");
        }
        if (this.filterQuery != this.filterText) {
            this.filterQuery = this.filterText;
        }
        if (this instanceof SearchHinted) {
            refreshOptionsMenu();
        }
    }

    /**
     * Must run before the fragment's view is created, because onCreateView returns rootView. The
     * activity's inflater is preferred over the one passed in, when an activity exists.
     */
    public void inflateLayout(ViewGroup container, LayoutInflater inflater, int layout) {
        Activity activity = getActivity();
        if (activity != null) {
            inflater = activity.getLayoutInflater();
        }
        this.rootView = (ViewGroup) inflater.inflate(layout, container, false);

        float fontSize = AppHelper.getFontSize();
        // ScaledTab pages use 80% of the base font for the main size. Secondary text is always
        // 70%, so a base of 10 gives 8 and 7 for a scaled tab, or 10 and 7 otherwise.
        UiHelper.applyThemeToViews(getAppContext(), this.rootView, this instanceof ScaledTab ? 0.8f * fontSize : fontSize, fontSize * 0.7f);

        if (AppHelper.usesIconThemeSetOne()) {
            UiHelper.applyIconsToViews(getAppContext(), this.rootView, getTintColors());
        }
        // If the old views had already been filled, the fresh layout is marked for a refresh on
        // the next resume.
        if (this.viewReady) {
            this.viewReady = false;
            this.refreshPending = true;
        }
        this.layoutReady = true;
        refreshOptionsMenu();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final boolean onClose() {
        // Closing the search clears the shared text, this tab's query and, for OptionalMarker
        // activities, the saved setting. Returning false lets the SearchView do its default close.
        if (this.filterText != null) {
            this.filterText = null;
            this.filterQuery = null;
            FragmentActivity activity = getActivity();
            if (activity instanceof OptionalMarker) {
                settings.put("ui.hidden.tabs.net", null);
            }
        }
        return false;
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        if (!this.viewReady) {
            return false;
        }
        return handleContextItem(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored preference must be a valid FilterType ordinal. Each tag keeps its own mode,
        // so two instances of one class with different tags filter independently.
        this.filterMode = FilterType.values()[AppHelper.getIntPref(0, "appFilter_" + getTag())];
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (this instanceof SearchHinted) {
            SearchHinted hinted = (SearchHinted) this;
            inflater.inflate(R.menu.menu_search, menu);
            MenuItem item = menu.findItem(R.id.menu_filter);
            // Any previous search view is released before a new one is set up, since the menu may
            // be rebuilt many times by refreshOptionsMenu.
            if (this.searchView != null) {
                this.searchView.release();
            }
            FragmentActivity activity = getActivity();
            SearchViewListener listener = new SearchViewListener(this);
            // One SearchViewListener serves as the three listener arguments and gets a reference
            // to the new view.
            listener.searchView = this.searchView = ViewHelpers.setupSearchView(activity, hinted.getSearchHint(), filterText, item, listener, listener, listener);
        }
        if (this instanceof Marker2) {
            inflater.inflate(R.menu.menu_filter_app, menu);
            MenuItem item2 = menu.findItem(R.id.menu_filter_app);

            if (showsWifiApIcon()) {
                item2.setIcon(UiHelper.resolveThemeDrawable(getAppContext(), R.attr.toggle_wifi_ap));
            } else {
                item2.setIcon(UiHelper.resolveThemeDrawable(getAppContext(), R.attr.menu_filter));
            }
            // The icon is mutated first so the tints below affect only this menu's drawable and
            // not other users of the same resource.
            item2.setIcon(item2.getIcon().mutate());
            switch (this.filterMode) {
                case User:
                    item2.getIcon().setTint(AppHelper.getUserColor());
                    // API 26+ shows the filter name as a tooltip. Older versions put it in the
                    // item title instead.
                    if (Build.VERSION.SDK_INT >= 26) {
                        ShortcutPinner.setTooltip(item2, getString(R.string.text_user));
                    } else {
                        item2.setTitle(R.string.text_user);
                    }
                    break;
                case All:
                    item2.getIcon().setTintList(null);
                    if (Build.VERSION.SDK_INT >= 26) {
                        ShortcutPinner.setTooltip(item2, getString(R.string.text_all));
                    } else {
                        item2.setTitle(R.string.text_all);
                    }
                    break;
                case System:
                    item2.getIcon().setTint(AppHelper.getSystemColor());
                    if (Build.VERSION.SDK_INT >= 26) {
                        ShortcutPinner.setTooltip(item2, getString(R.string.text_system));
                    } else {
                        item2.setTitle(R.string.text_system);
                    }
                    break;
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        // The map is copied and cleared first, so any changes to it while tasks are being
        // cancelled do not disturb this loop. Unfinished tasks are cancelled, and finished ones
        // are logged with the Throwable stored for them.
        HashMap clone = new HashMap(this.runningTasks);
        this.runningTasks.clear();
        if (clone.size() != 0) {
            for (final BackgroundTask4 task : (Set<BackgroundTask4>) clone.keySet()) {
                if (task != null) {
                    if (task.getStatus() != TaskStatus.FINISHED) {
                        try {
                            task.cancel(false);
                        } catch (Exception e) {
                            Log.e("3c.ui", "Cannot cancel task", e);
                        }
                    } else {
                        Log.w("3c.ui", "Leaked task " + task, (Throwable) clone.get(task));
                    }
                }
            }
        }
        // The superclass onDestroy is called only while an activity is attached, and any exception
        // it throws is discarded.
        if (getActivity() != null) {
            try {
                super.onDestroy();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void onDestroyView() {
        lib3c_search_view svChildLayout = this.searchView;
        if (svChildLayout != null) {
            svChildLayout.release();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_filter_app) {
            // Each press advances the mode All to User to System and back to All. The new ordinal
            // is saved under this tab's tag, the icon is redrawn and subclasses are notified.
            switch (this.filterMode) {
                case User:
                    this.filterMode = FilterType.System;
                    break;
                case All:
                    this.filterMode = FilterType.User;
                    break;
                case System:
                    this.filterMode = FilterType.All;
                    break;
            }
            AppHelper.putIntPref(this.filterMode.ordinal(), "appFilter_" + getTag());
            refreshOptionsMenu();
            onFilterUpdated();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        if (this instanceof SearchHinted) {
            FragmentActivity activity = getActivity();
            if (activity instanceof OptionalMarker) {
                WifiOffDbHelper db = new WifiOffDbHelper(getAppContext());
                // History is stored lowercased, and suggestions are reloaded only when addHistory
                // reports a new entry. An empty query reaches applySearch as null, which clears
                // the search.
                boolean added = db.addHistory("ui.hidden.tabs.net", query.toLowerCase());
                db.close();
                if (added) {
                    this.searchView.refreshSuggestions("ui.hidden.tabs.net");
                }
            }
            ((SearchHinted) this).applySearch(query.length() == 0 ? null : query.toLowerCase(Locale.getDefault()));
        }
        // Returns true even when this tab is not SearchHinted, so the submit is always consumed.
        return true;
    }

    @Override
    public final void onResume() {
        // When pending purchase messages are shown, the deferred refresh is skipped for this
        // resume.
        if (UiHelper.showPendingPurchaseMessages(getActivity())) {
            super.onResume();
            return;
        }
        Fragment parentFragment = getParentFragment();
        // Inside an InlinedApiPreference parent, a deferred refresh runs only while that parent is
        // active.
        if (!(parentFragment instanceof InlinedApiPreference) || ((InlinedApiPreference) parentFragment).active) {
            if (!this.viewReady && this.refreshPending) {
                applyFilter();
            }
            super.onResume();
            return;
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // filterText is static, so it is saved per instance but restored into the value shared by
        // every tab.
        outState.putString("filterText", filterText);
        outState.putInt("filterType", this.filterMode.ordinal());
    }

    @Override
    public final boolean onSuggestionClick(int index) {
        lib3c_search_view svChildLayout = this.searchView;
        SearchHistoryAdapter shaChildLayout = (SearchHistoryAdapter) svChildLayout.getSuggestionsAdapter();
        // The true argument makes the SearchView submit the query, which leads to
        // onQueryTextSubmit. onSuggestionSelect below only fills in the text.
        svChildLayout.setQuery(shaChildLayout.getSearchString(index), true);
        return true;
    }

    @Override
    public final boolean onSuggestionSelect(int index) {
        lib3c_search_view svChildLayout = this.searchView;
        SearchHistoryAdapter shaChildLayout = (SearchHistoryAdapter) svChildLayout.getSuggestionsAdapter();
        svChildLayout.setQuery(shaChildLayout.getSearchString(index), false);
        return true;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            filterText = savedInstanceState.getString("filterText");
            this.filterMode = FilterType.values()[savedInstanceState.getInt("filterType")];
        }
    }

    /**
     * Swaps the layout in place inside the existing view. Unlike inflateLayout, it themes the
     * views with the activity rather than the application context and leaves viewReady and
     * refreshPending unchanged.
     */
    public final void reloadLayout(int layout) {
        Activity activity = getActivity();
        if (activity != null) {
            ViewGroup vg = (ViewGroup) getView();
            if (vg != null) {
                vg.removeAllViews();
                this.rootView = (ViewGroup) activity.getLayoutInflater().inflate(layout, vg, true);

                float fontSize = AppHelper.getFontSize();
                UiHelper.applyThemeToViews(activity, this.rootView, this instanceof ScaledTab ? 0.8f * fontSize : fontSize, fontSize * 0.7f);

                if (AppHelper.usesIconThemeSetOne()) {
                    UiHelper.applyIconsToViews(activity, this.rootView, getTintColors());
                }
                this.layoutReady = true;
            }
            refreshOptionsMenu();
        }
    }
}
