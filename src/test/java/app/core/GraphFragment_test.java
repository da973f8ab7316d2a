package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.pm.PackageManager;
import android.os.IInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import ccc71.at.activities.network.at_network_tabs;
import ccc71.nm.R;
import lib3c.ui.graphs.widgets.lib3c_multi_graph_view;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GraphFragment_test.DeviceUsage.class)
public class GraphFragment_test {
    /** Robolectric 4.18 publishes no netstats service: this device answers fixed totals per interval. */
    @Implements(NetworkStatsManager.class)
    public static class DeviceUsage {
        @Implementation
        protected NetworkStats.Bucket querySummaryForDevice(int networkType, String subscriberId, long startTime, long endTime) {
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            // Wi-Fi 2 MB received and 1 MB sent per interval, mobile 512 KB and 256 KB
            ReflectionHelpers.setField(bucket, "mRxBytes", networkType == 1 ? 2048L * 1024 : 512L * 1024);
            ReflectionHelpers.setField(bucket, "mTxBytes", networkType == 1 ? 1024L * 1024 : 256L * 1024);
            return bucket;
        }
    }

    @After
    public void close() {
        NetworkTabHost.close();
    }

    @Test
    public void deviceUsageFillsTheGraphs() throws Exception {
        Class<? extends IInterface> service = Class.forName("android.net.INetworkStatsService").asSubclass(IInterface.class);
        ShadowServiceManager.addBinderService("netstats", service, ReflectionHelpers.createNullProxy(service));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);

        at_network_tabs activity = NetworkTabHost.open("graphics");
        GraphFragment fragment = NetworkTabHost.tab(activity, "graphics");
        lib3c_multi_graph_view wifi = fragment.rootView.findViewById(R.id.graph1);
        NetworkTabHost.settleUntil(() -> wifi.processes != null && wifi.processes.size() > 0);

        GraphSeries wifiSent = wifi.processes.get(0);
        assertTrue(wifiSent.values.size() > 0);
        // the "sent" series takes the received bytes, in KB (NetStatsTask)
        assertEquals(Integer.valueOf(2048), wifiSent.values.get(0));
        GraphSeries mobileReceived = ((lib3c_multi_graph_view) fragment.rootView.findViewById(R.id.graph2b)).processes.get(0);
        assertEquals(Integer.valueOf(256), mobileReceived.values.get(0));
    }
}
