package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import ccc71.at.activities.network.at_network_tabs;
import ccc71.nm.R;
import core.NetworkConnections;
import lib3c.lib3c_root;
import lib3c.stubs.IpInfoServer;
import lib3c.ui.widgets.lib3c_expandable_list_view;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTabHost.NoTethering.class)
public class NetworkDetailsFragment_test {
    @Rule
    public TemporaryFolder proc = new TemporaryFolder();
    private IpInfoServer server;

    @After
    public void stop() throws Exception {
        NetworkTabHost.close();
        NetworkConnections.procDir = "/proc/net";
        lib3c_root.rootShell = "su";
        lib3c_root.checkRoot();
        if (server != null) server.close();
    }

    @Test
    public void connectionsShowPerAppAndATapShowsWhereTheRemoteIs() throws Exception {
        try (FileWriter w = new FileWriter(new File(proc.getRoot(), "tcp"))) {
            w.write("  sl  local_address rem_address   st tx_queue rx_queue tr tm->when retrnsmt   uid  timeout inode\n");
            w.write("   0: 0F02000A:A2D2 22D8B85D:01BB 01 00000000:00000000 00:00000000 00000000 10123 0 1\n");
            w.write("   1: 0F02000A:A2D4 22D8B85D:0050 01 00000000:00000000 00:00000000 00000000 10123 0 2\n");
            w.write("   2: 0100007F:0035 00000000:0000 0A 00000000:00000000 00:00000000 00000000     0 0 3\n");
        }
        NetworkConnections.procDir = proc.getRoot().getPath();
        lib3c_root.rootShell = new File("stubs/su").getAbsolutePath();
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.example.browser";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        browser.applicationInfo.uid = 10123;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(browser);
        server = new IpInfoServer();
        server.table.put("93.184.216.34", Arrays.asList("success", "United States", "US", "MA", "Massachusetts", "Norwell",
                "02061", "42.1508", "-70.8228", "America/New_York", "Edgecast", "Edgecast Inc", "AS15133", "93.184.216.34"));
        AppHelper.putStringPref("ip_info_url", server.getBaseUrl());

        at_network_tabs activity = NetworkTabHost.open("running");
        NetworkDetailsFragment fragment = NetworkTabHost.tab(activity, "running");

        lib3c_expandable_list_view list = fragment.rootView.findViewById(R.id.apps_table);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        int browserGroup = -1;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (((NetGroupInfo) adapter.getGroup(g)).app.appInfo != null) browserGroup = g;
        }
        assertEquals(2, adapter.getChildrenCount(browserGroup));

        View child = adapter.getChildView(browserGroup, 0, false, null, list);
        assertEquals("93.184.216.34:443", ((TextView) child.findViewById(R.id.remote)).getText().toString());
        list.expandGroup(browserGroup);
        list.performItemClick(child, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(browserGroup, 0)), 0);
        NetworkTabHost.settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("United States", ((TextView) dialog.findViewById(R.id.tv_country)).getText().toString());
        assertEquals("Edgecast Inc", ((TextView) dialog.findViewById(R.id.tv_org)).getText().toString());
        assertEquals("93.184.216.34", ((TextView) dialog.findViewById(R.id.tv_ipv4)).getText().toString());
    }
}
