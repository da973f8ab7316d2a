package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import ccc71.at.activities.network.at_network_tabs;
import ccc71.nm.R;
import lib3c.lib3c_root;
import lib3c.ui.widgets.lib3c_firewall_check_box;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTabHost.NoTethering.class)
public class FirewallFragment_test {

    @Before
    public void rootThroughStandIn() {
        lib3c_root.rootShell = new File("stubs/su").getAbsolutePath();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        install(pm, "com.example.browser", 10123);
    }

    private static void install(PackageManager pm, String packageName, int uid) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.requestedPermissions = new String[]{"android.permission.INTERNET"};
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.uid = uid;
        app.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        shadowOf(pm).installPackage(app);
    }

    @After
    public void noRoot() {
        NetworkTabHost.close();
        lib3c_root.rootShell = "su";
        lib3c_root.checkRoot();
    }

    private static String rules(String chain) {
        return String.valueOf(lib3c_root.runIptables("-L " + chain, false));
    }

    /** The firewall tab once its app list has loaded. */
    private static FirewallFragment firewallTab(at_network_tabs activity) throws InterruptedException {
        FirewallFragment fragment = NetworkTabHost.tab(activity, "firewall");
        ListView list = fragment.rootView.findViewById(R.id.apps_table);
        NetworkTabHost.settleUntil(() -> list.getAdapter() != null);
        return fragment;
    }

    private static View row(FirewallFragment fragment, String packageName) {
        ListView list = fragment.rootView.findViewById(R.id.apps_table);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (packageName.equals(((FirewallAppEntry) list.getAdapter().getItem(i)).summary)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    @Test
    public void blockingAnAppAppliesItsRulesWhenLeavingTheTabAndUnblockingRemovesThem() throws Exception {
        // the app-actions dialog opens the firewall on one app
        at_network_tabs activity = NetworkTabHost.open(new Intent().putExtra("app.package", "com.example.browser"));
        FirewallFragment fragment = firewallTab(activity);
        assertEquals("com.example.browser", fragment.packageName);
        View row = row(fragment, "com.example.browser");
        assertNotNull("the app with Internet access is listed", row);

        row.findViewById(R.id.firewall_wifi).performClick();
        row.findViewById(R.id.firewall_apn).performClick();
        activity.selectTab("dns");
        NetworkTabHost.settleUntil(() -> rules("at-fw-apn").contains("owner UID match 10123"));
        assertTrue(rules("at-fw-wifi"), rules("at-fw-wifi").contains("owner UID match 10123"));
        assertTrue(rules("at-fw-apn"), rules("at-fw-apn").contains("owner UID match 10123"));
        NetworkTabHost.settleUntil(() -> String.valueOf(lib3c_root.runIptables("-L at-fw-wifi", true)).contains("owner UID match 10123"));
        assertTrue(String.valueOf(lib3c_root.runIptables("-L at-fw-wifi", true)).contains("owner UID match 10123"));

        activity.selectTab("firewall");
        NetworkTabHost.settle();
        row = row(fragment, "com.example.browser");
        row.findViewById(R.id.firewall_wifi).performClick();
        activity.selectTab("dns");
        NetworkTabHost.settleUntil(() -> !rules("at-fw-wifi").contains("10123") && rules("at-fw-apn").contains("10123"));
        assertFalse(rules("at-fw-wifi"), rules("at-fw-wifi").contains("10123"));
        assertTrue(rules("at-fw-apn"), rules("at-fw-apn").contains("owner UID match 10123"));
    }

    private static boolean checked(FirewallFragment fragment, String packageName, int id) {
        return ((lib3c_firewall_check_box) row(fragment, packageName).findViewById(id)).checked;
    }

    @Test
    public void appliedRulesAndTheirCheckedAppsStayAfterReload() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        install(pm, "com.example.mail", 10131);
        install(pm, "com.example.maps", 10132);
        at_network_tabs activity = NetworkTabHost.open("firewall");
        FirewallFragment fragment = firewallTab(activity);
        fragment.rootView.findViewById(R.id.button_clear).performClick();
        NetworkTabHost.settle();
        row(fragment, "com.example.mail").findViewById(R.id.firewall_wifi).performClick();
        row(fragment, "com.example.maps").findViewById(R.id.firewall_apn).performClick();
        activity.selectTab("dns");
        NetworkTabHost.settleUntil(() -> rules("at-fw-apn").contains("owner UID match 10132"));
        ListView list = fragment.rootView.findViewById(R.id.apps_table);
        Object left = list.getAdapter();
        activity.selectTab("firewall");
        NetworkTabHost.settleUntil(() -> list.getAdapter() != left);

        // the tab's tasks run one after another: the list shown next is loaded after the reload
        Object shown = list.getAdapter();
        fragment.rootView.findViewById(R.id.button_reload).performClick();
        NetworkTabHost.settleUntil(() -> list.getAdapter() != shown);
        assertTrue(rules("at-fw-wifi"), rules("at-fw-wifi").contains("owner UID match 10131"));
        assertTrue(rules("at-fw-apn"), rules("at-fw-apn").contains("owner UID match 10132"));
        assertFalse(rules("at-fw-wifi"), rules("at-fw-wifi").contains("10132"));
        assertTrue(checked(fragment, "com.example.mail", R.id.firewall_wifi));
        assertFalse(checked(fragment, "com.example.mail", R.id.firewall_apn));
        assertTrue(checked(fragment, "com.example.maps", R.id.firewall_apn));
        assertFalse(checked(fragment, "com.example.maps", R.id.firewall_wifi));
    }

    @Test
    public void withoutMobileDataEachAppKeepsItsWifiBoxAndHasNoMobileBox() throws Exception {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        View row = row(firewallTab(NetworkTabHost.open("firewall")), "com.example.browser");
        assertEquals(View.VISIBLE, row.findViewById(R.id.firewall_wifi).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.firewall_apn).getVisibility());
    }
}
