package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import ccc71.nm.R;
import lib3c.lib3c_root;
import lib3c.ui.widgets.lib3c_switch_button;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VpnTetherFragmentWip {
    private static final File SU_LOG = new File(System.getProperty("java.io.tmpdir", "/tmp"), "su-stub.log");

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void routingTheVpnOverWifiTetherIsStoredAndFlushesOldRoutes() throws Exception {
        System.setProperty("lib3c.root.shell", new File("stubs/su").getAbsolutePath());
        lib3c_root.init(RuntimeEnvironment.getApplication());
        lib3c_root.checkRoot();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VpnTetherFragment fragment = new VpnTetherFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "vpn_tether").commitNow();
        fragment.applyFilter();
        settle();

        long before = SU_LOG.exists() ? SU_LOG.length() : 0;
        lib3c_switch_button wifi = fragment.rootView.findViewById(R.id.cb_wifi);
        assertEquals("wlan0", wifi.getTag());
        wifi.setChecked(true);
        fragment.onSwitchChanged(wifi, true);
        settle();

        ConfigState stored = CommonUtils.getVpnTether();
        assertTrue(stored.enabled);
        assertEquals("wlan0", stored.enabledInterfaces);
        String added = new String(Files.readAllBytes(SU_LOG.toPath())).substring((int) before);
        assertTrue(added, added.contains("ip route flush table 61"));
    }
}
