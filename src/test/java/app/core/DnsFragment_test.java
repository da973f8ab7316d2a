package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import ccc71.at.activities.network.at_network_tabs;
import ccc71.nm.R;
import lib3c.app.network.services.at_connection_service;
import lib3c.lib3c_root;
import lib3c.ui.widgets.lib3c_switch;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTabHost.NoTethering.class)
public class DnsFragment_test {

    @After
    public void noRoot() {
        NetworkTabHost.close();
        lib3c_root.rootShell = "su";
        lib3c_root.checkRoot();
    }

    private static EditText field(DnsFragment fragment, int id) {
        return fragment.rootView.findViewById(id);
    }

    @Test
    public void storedServersShowAndAnEditIsStoredAndApplied() throws Exception {
        lib3c_root.rootShell = new File("stubs/su").getAbsolutePath();
        PreferenceEditor editor = AppHelper.newEditor();
        editor.putCached("dns", "false|8.8.8.8|8.8.4.4|1.1.1.1|1.0.0.1");
        AppHelper.commitEditor(editor);

        at_network_tabs activity = NetworkTabHost.open("dns");
        DnsFragment fragment = NetworkTabHost.tab(activity, "dns");
        assertEquals("1", field(fragment, R.id.wifi_dns1_1).getText().toString());
        assertEquals("8", field(fragment, R.id.mobile_dns1_1).getText().toString());

        field(fragment, R.id.wifi_dns1_1).setText("9");
        field(fragment, R.id.wifi_dns1_4).setText("");
        ((lib3c_switch) fragment.rootView.findViewById(R.id.cb_enable)).setChecked(true);
        NetworkTabHost.settle();

        // the empty octet keeps its stored value; the edited one is stored with the switch state
        assertEquals("true|8.8.8.8|8.8.4.4|9.1.1.1|1.0.0.1", AppHelper.getPreferences().getString("dns", null, false));
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !at_connection_service.class.getName().equals(started.getComponent().getClassName())) {
        }
        assertTrue("the connection service is started to apply the servers", started != null);
    }

    @Test
    public void bothServersInUseAreShown() throws Exception {
        lib3c_root.rootShell = new File("stubs/su").getAbsolutePath();
        File log = new File(System.getenv().getOrDefault("SU_STUB_LOG", System.getenv().getOrDefault("TMPDIR", "/tmp") + "/su-stub.log"));
        try (FileWriter writer = new FileWriter(log, true)) {
            writer.write("setprop net.dns1 9.9.9.9\nsetprop net.dns2 149.112.112.112\n");
        }
        DnsFragment fragment = NetworkTabHost.tab(NetworkTabHost.open("dns"), "dns");
        assertEquals("9.9.9.9", ((TextView) fragment.rootView.findViewById(R.id.current_dns1)).getText().toString());
        assertEquals("149.112.112.112", ((TextView) fragment.rootView.findViewById(R.id.current_dns2)).getText().toString());
    }
}
