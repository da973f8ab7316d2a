package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import ccc71.at.activities.network.at_network_tabs;
import ccc71.nm.R;
import lib3c.lib3c_root;
import lib3c.ui.widgets.lib3c_switch_button;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTabHost.NoTethering.class)
public class VpnTetherFragment_test {

    private static final File SU_LOG = new File(System.getenv().getOrDefault("SU_STUB_LOG",
            System.getenv().getOrDefault("TMPDIR", "/tmp") + "/su-stub.log"));

    @After
    public void noRoot() {
        NetworkTabHost.close();
        lib3c_root.rootShell = "su";
        lib3c_root.checkRoot();
    }

    @Test
    public void routingTheVpnOverWifiTetherIsStoredAndFlushesOldRoutes() throws Exception {
        lib3c_root.rootShell = new File("stubs/su").getAbsolutePath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);

        at_network_tabs activity = NetworkTabHost.open("vpn_tether");
        VpnTetherFragment fragment = NetworkTabHost.tab(activity, "vpn_tether");

        long before = SU_LOG.exists() ? SU_LOG.length() : 0;
        lib3c_switch_button wifi = fragment.rootView.findViewById(R.id.cb_wifi);
        NetworkTabHost.settleUntil(() -> wifi.getTag() != null);
        assertEquals("wlan0", wifi.getTag());
        wifi.performClick();
        NetworkTabHost.settle();

        ConfigState stored = CommonUtils.getVpnTether();
        assertTrue(stored.enabled);
        assertEquals("wlan0", stored.enabledInterfaces);
        String added = new String(Files.readAllBytes(SU_LOG.toPath())).substring((int) before);
        assertTrue(added, added.contains("ip route flush table 61"));
    }
}
