package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTabHost.NoTethering.class)
public class FirewallFragment_test {

    @Before
    public void rootThroughStandIn() {
        lib3c_root.rootShell = new File("stubs/su").getAbsolutePath();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.example.browser";
        browser.requestedPermissions = new String[]{"android.permission.INTERNET"};
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        browser.applicationInfo.uid = 10123;
        browser.applicationInfo.sourceDir = "/data/app/browser.apk";
        shadowOf(pm).installPackage(browser);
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

    private static View row(FirewallFragment fragment, String packageName) {
        ListView list = fragment.rootView.findViewById(R.id.apps_table);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (packageName.equals(((AppEntry2) list.getAdapter().getItem(i)).summary)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    @Test
    public void blockingAnAppAppliesItsRulesWhenLeavingTheTabAndUnblockingRemovesThem() throws Exception {
        // the app-actions dialog opens the firewall on one app
        at_network_tabs activity = NetworkTabHost.open(new Intent().putExtra("app.package", "com.example.browser"));
        FirewallFragment fragment = NetworkTabHost.tab(activity, "firewall");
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
        NetworkTabHost.settleUntil(() -> !rules("at-fw-wifi").contains("10123"));
        assertFalse(rules("at-fw-wifi"), rules("at-fw-wifi").contains("10123"));
        assertTrue(rules("at-fw-apn"), rules("at-fw-apn").contains("owner UID match 10123"));
    }
}
