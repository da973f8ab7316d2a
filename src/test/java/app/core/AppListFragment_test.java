package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ccc71.at.activities.network.at_network_tabs;
import ccc71.nm.R;

@RunWith(RobolectricTestRunner.class)
public class AppListFragment_test {

    @After
    public void close() {
        NetworkTabHost.close();
    }

    @Test
    public void detailsTabLoadsThePerAppListForTheStoredPeriod() throws Exception {
        AppHelper.putIntPref(1, "ui_net_details_period");
        at_network_tabs activity = NetworkTabHost.open("details");
        AppListFragment fragment = NetworkTabHost.tab(activity, "details");
        assertEquals(1, fragment.period);
        assertEquals(true, fragment.marshmallowOrLater);
        NetworkTabHost.settleUntil(() -> ((ListView) fragment.rootView.findViewById(R.id.apps_table)).getAdapter() != null);
        assertNotNull(((ListView) fragment.rootView.findViewById(R.id.apps_table)).getAdapter());
        assertEquals(View.GONE, fragment.rootView.findViewById(R.id.progress_indicator).getVisibility());
    }
}
