/*
 * Fragment tab that draws network usage graphs for a chosen period and an optional set of apps.
 * The period drop-down maps its position to a stored preference. On devices without telephony the
 * list has two fewer entries, so the position is offset on both save and restore. Graph loading
 * runs in NetStatsTask, and the loading flag makes sure only one runs at a time. applyFilter
 * limits refreshes to one every ten minutes unless layoutReady forces one. App selection goes
 * through apps_selection and comes back in onActivityResult.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;

import ccc71.nm.R;

import java.util.ArrayList;
import java.util.Date;

import lib3c.ui.select_apps.apps_selection;
import lib3c.ui.widgets.lib3c_button;
import lib3c.ui.widgets.lib3c_drop_down;

/**
 * Lint limits use of this fragment to API level 23 and above.
 */
@RequiresApi(23)
public class GraphFragment extends TabContent implements DropDownListener, View.OnClickListener {
    /**
     * Package names picked in apps_selection; this array is sent back as the preselection the next
     * time the picker opens.
     */
    public String[] selectedApps;
    public ArrayList uids;
    public ArrayList unusedList = null;
    public boolean hasPhone;
    /**
     * Epoch milliseconds of the last refresh done by applyFilter; 0 at first, so the first
     * applyFilter always refreshes.
     */
    public long lastUpdate = 0;
    /**
     * Guards against starting a second NetStatsTask; it is read and set under the fragment's
     * monitor.
     */
    public boolean loading;

    @Override
    public final void onSelected(final lib3c_drop_down parent, final int position) {
        int id = parent.getId();
        if (id == R.id.dd_period) {
            int period_id = position;
            // The phone-less list lacks the two entries after index 0, so positions from 1 on are
            // shifted by 2; for example, position 1 is stored as 3 to match the full list.
            if (!hasPhone && period_id >= 1)
                period_id += 2;
            AppHelper.putIntPref(period_id, "ui_net_gfx_period");
        }
        // Any drop-down selection triggers a refresh, not only the period one.
        refreshGraphs();
    }

    public static final int NONE = 0;

    @Override
    public final String getHelpURL() {
        return "https://3c71.com/wp/?page_id=305";
    }

    @Override
    public final void applyFilter() {
        super.applyFilter();

        long time = new Date().getTime();
        // Refreshes when more than 600000 ms have passed since the last one, or when layoutReady
        // asks for one; after refreshing, the flag is cleared and the time is recorded.
        if (((time - lastUpdate) > 10 * 60 * 1000) || layoutReady) {
            refreshGraphs();
            layoutReady = false;
            lastUpdate = time;
        }

        // If requestUsageAccess returns false, layoutReady is set so that the next applyFilter
        // refreshes even inside the ten-minute window.
        if (!DrawableUtils.requestUsageAccess(getActivity(), true)) layoutReady = true;
    }

    public final void refreshGraphs() {
        // Defaults to period id 1 when nothing is stored.
        int period = AppHelper.getIntPref(1, "ui_net_gfx_period");
        View loading_view = rootView.findViewById(R.id.graph1_loading);
        // The spinner is shown before the activity and loading checks, so a call that starts no
        // task still makes it visible.
        loading_view.setVisibility(View.VISIBLE);
        if (isActivityGone())
            return;
        synchronized (this) {
            // While loading is true, further calls start no task.
            if (!loading) {
                loading = true;
                new NetStatsTask(this, period).execute();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            // The picker returns one pipe-separated string of package names, split here into
            // selectedApps before NetworkTask runs.
            selectedApps = DateFormats.splitPipes(data.getStringExtra("ccc71.at.packagename"));
            new NetworkTask(this).execute();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.b_apps) {
            Intent appSelect = new Intent(getAppContext(), apps_selection.class);
            // Multi-select is on, an empty selection is allowed, and the current selection is
            // preselected.
            appSelect.putExtra("ccc71.at.multi.select", true);
            appSelect.putExtra("empty_ok", true);
            appSelect.putExtra("selection", selectedApps);
            startActivityForResult(appSelect, 101);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed here because onCreateView needs it for the entries and the period offset.
        hasPhone = AppHelper.hasTelephony(getAppContext());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateLayout(container, inflater, R.layout.network_graphs);

        lib3c_drop_down dd1 = rootView.findViewById(R.id.dd_period);
        dd1.setEntries(hasPhone ? R.array.periods : R.array.periods_no_phone);
        int period_id = AppHelper.getIntPref(1, "ui_net_gfx_period");
        // Reverses the offset from onSelected; for example, a stored 3 is shown at position 1 when
        // there is no phone.
        if (!hasPhone && period_id >= 3)
            period_id -= 2;
        dd1.setSelected(period_id);
        dd1.setOnItemSelectedListener(this);

        lib3c_button button = rootView.findViewById(R.id.b_apps);
        button.setOnClickListener(this);

        // Without telephony the two mobile graphs, graph2 and graph2b, are hidden.
        if (!AppHelper.hasTelephony(getAppContext())) {
            rootView.findViewById(R.id.graph2).setVisibility(View.GONE);
            rootView.findViewById(R.id.graph2b).setVisibility(View.GONE);
        }

        return rootView;
    }

}
