package app.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import ccc71.nm.R;
import lib3c.lib3c_root;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FirewallFragmentWip {
    private static final File SU_LOG = new File(System.getProperty("java.io.tmpdir", "/tmp"), "su-stub.log");

    @Before
    public void rootThroughStub() {
        System.setProperty("lib3c.root.shell", new File("stubs/su").getAbsolutePath());
        lib3c_root.init(RuntimeEnvironment.getApplication());
        lib3c_root.checkRoot();
        Firewall.iptablesPath = "iptables";
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.example.browser";
        browser.requestedPermissions = new String[]{"android.permission.INTERNET"};
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        browser.applicationInfo.uid = 10123;
        browser.applicationInfo.sourceDir = "/data/app/browser.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(browser);
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void blockingAnAppOnWifiRecordsItsIptablesRule() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FirewallFragment fragment = new FirewallFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "firewall").commitNow();
        fragment.applyFilter();
        settle();

        ListView list = fragment.rootView.findViewById(R.id.apps_table);
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AppEntry2 entry = (AppEntry2) list.getAdapter().getItem(i);
            if ("com.example.browser".equals(entry.summary)) {
                row = list.getAdapter().getView(i, null, list);
            }
        }
        assertNotNull("the app with Internet access is listed", row);

        long before = SU_LOG.exists() ? SU_LOG.length() : 0;
        row.findViewById(R.id.firewall_wifi).performClick();
        fragment.clearFilter();
        settle();

        String added = new String(Files.readAllBytes(SU_LOG.toPath())).substring((int) before);
        assertTrue(added, added.contains("iptables -A at-fw-wifi -m owner --uid-owner 10123 -j at-fw-reject"));
        assertTrue(added, added.contains("ip6tables -A at-fw-wifi -m owner --uid-owner 10123 -j at-fw-reject"));
    }
}
