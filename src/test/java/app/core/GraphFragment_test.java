package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStatsHistory;
import android.os.IInterface;
import android.util.SparseArray;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
    /** Robolectric 4.18 publishes no netstats service: this device answers fixed totals per interval, and per app the history that publishNetstats gives. */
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

    /** Publishes the netstats service; per app it answers 10 KB sent and 100 KB received times (uid - 10000) per interval asked. */
    private static Set<Long> publishNetstats() throws Exception {
        Set<Long> intervals = new HashSet<>();
        Class<? extends IInterface> service = INetworkStatsService.class;
        IInterface device = (IInterface) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service, INetworkStatsSession.class}, (proxy, method, args) -> {
            if (method.getName().equals("openSessionForUsageStats")) return proxy;
            if (!method.getName().equals("getHistoryIntervalForUid")) return ReflectionHelpers.defaultValueForType(method.getReturnType().getName());
            long start = (Long) args[5], times = (Integer) args[1] - 10000;
            intervals.add(start);
            return new NetworkStatsHistory.Builder(3600000L, 1).addEntry(new NetworkStatsHistory.Entry(start, 0, times * 100 * 1024, 1, times * 10 * 1024, 1, 0)).build();
        });
        ShadowServiceManager.addBinderService("netstats", service, device);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        return intervals;
    }

    private static GraphSeries shown(GraphFragment fragment, int graph) {
        return ((lib3c_multi_graph_view) fragment.rootView.findViewById(graph)).processes.get(0);
    }

    @Test
    public void deviceUsageFillsAndDrawsTheGraphs() throws Exception {
        publishNetstats();
        at_network_tabs activity = NetworkTabHost.open("graphics");
        GraphFragment fragment = NetworkTabHost.tab(activity, "graphics");
        lib3c_multi_graph_view wifi = fragment.rootView.findViewById(R.id.graph1);
        NetworkTabHost.settleUntil(() -> wifi.processes != null && wifi.processes.size() > 0);

        GraphSeries wifiSent = wifi.processes.get(0);
        assertTrue(wifiSent.values.size() > 0);
        // sent takes the transmitted bytes and received the received ones, in KB
        assertEquals(Integer.valueOf(1024), wifiSent.values.get(0));
        assertEquals(Integer.valueOf(2048), shown(fragment, R.id.graph1b).values.get(0));
        assertEquals(Integer.valueOf(256), shown(fragment, R.id.graph2).values.get(0));
        assertEquals(Integer.valueOf(512), shown(fragment, R.id.graph2b).values.get(0));

        // the fed series is drawn, not only the axes
        List<Paint> paths = new ArrayList<>();
        wifi.draw(new Canvas(Bitmap.createBitmap(wifi.getWidth(), wifi.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                paths.add(paint);
            }
        });
        assertFalse(paths.isEmpty());
    }

    @Test
    public void twoAppsGiveOneSummedValuePerInterval() throws Exception {
        Set<Long> intervals = publishNetstats();
        for (int i = 1; i <= 2; i++) {
            PackageInfo app = new PackageInfo();
            app.packageName = "test.app" + i;
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = app.packageName;
            app.applicationInfo.uid = 10000 + i;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        }
        at_network_tabs activity = NetworkTabHost.open("graphics");
        GraphFragment fragment = NetworkTabHost.tab(activity, "graphics");
        lib3c_multi_graph_view wifi = fragment.rootView.findViewById(R.id.graph1);
        NetworkTabHost.settleUntil(() -> wifi.processes != null && wifi.processes.size() > 0);
        SparseArray<GraphSeries> device = wifi.processes;

        fragment.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("ccc71.at.packagename", "test.app1|test.app2"));
        NetworkTabHost.settleUntil(() -> wifi.processes != device);
        assertEquals(Arrays.asList(10001, 10002), fragment.uids);
        GraphSeries sent = shown(fragment, R.id.graph1), received = shown(fragment, R.id.graph1b);
        assertEquals(intervals.size(), sent.values.size());
        // 10 + 20 KB sent and 100 + 200 KB received in each interval
        assertEquals(Integer.valueOf(30), sent.values.get(0));
        assertEquals(Integer.valueOf(300), received.values.get(0));
    }
}
