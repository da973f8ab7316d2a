package app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.terlici.dragndroplist.DragNDropListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ccc71.at.activities.network.at_network_tabs;
import ccc71.nm.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTabHost.NoTethering.class)
public class WifiFragment_test {

    @After
    public void close() {
        NetworkTabHost.close();
    }

    private static void addNetwork(WifiManager wifi, String ssid, int priority) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.priority = priority;
        wifi.addNetwork(config);
    }

    private static int priority(WifiManager wifi, String ssid) {
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if (config.SSID.equals("\"" + ssid + "\"")) return config.priority;
        }
        return -1;
    }

    private static void layout(DragNDropListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static void touch(DragNDropListView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingARowToTheTopGivesItTheHighestPriority() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        addNetwork(wifi, "Home", 3);
        addNetwork(wifi, "Office", 2);
        addNetwork(wifi, "Cafe", 1);

        at_network_tabs activity = NetworkTabHost.open(new Intent());
        // the screen adds this tab itself only up to API 22 (BackgroundTask); here it is added as
        // there, and the pager takes it up as after a change of the hidden tabs
        activity.addTab("wifi_prio", activity.getString(R.string.text_net_wifi_prio), WifiFragment.class, null);
        NetworkTabsAdapter tabs = (NetworkTabsAdapter) activity.pager.getAdapter();
        tabs.refreshTabs();
        tabs.notifyDataSetChanged();
        activity.selectTab("wifi_prio");
        NetworkTabHost.settle();
        WifiFragment fragment = NetworkTabHost.tab(activity, "wifi_prio");
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        DragNDropListView list = fragment.rootView.findViewById(R.id.wifi_list);
        NetworkTabHost.settleUntil(() -> list.getAdapter() != null);

        layout(list);
        assertEquals("Cafe", ((TextView) list.getChildAt(2).findViewById(R.id.text)).getText().toString());

        // the last row's handle is dragged onto the first row
        View row = list.getChildAt(2);
        View handle = row.findViewById(R.id.handler);
        touch(list, MotionEvent.ACTION_DOWN, row.getLeft() + handle.getLeft() + handle.getWidth() / 2f, row.getTop() + handle.getTop() + handle.getHeight() / 2f);
        View first = list.getChildAt(0);
        touch(list, MotionEvent.ACTION_UP, first.getLeft() + first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f);

        // the priorities are saved on a thread of their own, the last row's last
        NetworkTabHost.settleUntil(() -> priority(wifi, "Office") == 1);
        assertEquals(3, priority(wifi, "Cafe"));
        assertEquals(2, priority(wifi, "Home"));
        assertEquals(1, priority(wifi, "Office"));
        layout(list);
        assertEquals("Cafe", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }
}
