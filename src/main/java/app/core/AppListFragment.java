package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ccc71.nm.R;

import lib3c.ui.widgets.lib3c_drop_down;

/**
 * Details tab: data used per app over a chosen period, with the totals (LoadAppsTask).
 */
public class AppListFragment extends TabContent implements DropDownListener {
    public boolean marshmallowOrLater;
    public int period;
    public int totalPeriod;
    public int statsType;
    public AppDatabase database;
    public ArrayList loadedEntries;
    public boolean hasPhone;

    @Override
    public String getHelpURL() {
        return "https://help.example/wp/?page_id=296";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        marshmallowOrLater = args != null && args.getBoolean("force_api23", false);
        hasPhone = AppHelper.hasTelephony(getAppContext());
        period = AppHelper.getIntPref(0, "ui_net_details_period");
        database = new AppDatabase(getAppContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateLayout(container, inflater, R.layout.at_network_app_list);
        lib3c_drop_down periods = rootView.findViewById(R.id.dd_period);
        periods.setEntries(hasPhone ? R.array.periods : R.array.periods_no_phone);
        // without a phone the two billing-cycle periods are not offered
        periods.setSelected(!hasPhone && period >= 3 ? period - 2 : period);
        periods.setOnItemSelectedListener(this);
        return rootView;
    }

    @Override
    public void onSelected(lib3c_drop_down parent, int position) {
        period = !hasPhone && position >= 1 ? position + 2 : position;
        AppHelper.putIntPref(period, "ui_net_details_period");
        loadApps();
    }

    @Override
    public void applyFilter() {
        super.applyFilter();
        loadApps();
    }

    @Override
    public void onFilterUpdated() {
        loadApps();
    }

    @Override
    public void onDestroy() {
        database.close();
        super.onDestroy();
    }

    public final void loadApps() {
        if (rootView == null) {
            return;
        }
        rootView.findViewById(R.id.progress_indicator).setVisibility(View.VISIBLE);
        runningTasks.put(new LoadAppsTask(this).executeUI(), new Exception());
    }

    public final boolean shouldSkip(BaseAppInfo info) {
        return matchesFilter(info);
    }

    public final boolean shouldStop() {
        return isActivityGone();
    }

    public final boolean isFinishing() {
        return isActivityGone();
    }
}
