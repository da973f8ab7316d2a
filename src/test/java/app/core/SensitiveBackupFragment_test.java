package app.core;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;

import ccc71.at.activities.network.at_network_tabs;
import ccc71.nm.R;
import lib3c.lib3c_root;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTabHost.NoTethering.class)
public class SensitiveBackupFragment_test {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final String[] paths = WifiConfigReader.CONFIG_PATHS;

    @After
    public void restore() {
        NetworkTabHost.close();
        WifiConfigReader.CONFIG_PATHS = paths;
        lib3c_root.rootShell = "su";
        lib3c_root.checkRoot();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void macAddressesOfTheWifiStoreAreListed() throws Exception {
        File store = new File(data.getRoot(), "WifiConfigStore.xml");
        try (FileWriter w = new FileWriter(store)) {
            w.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<WifiConfigStoreData>\n"
                    + "<WifiConfigStoreData><string name=\"wifi_sta_factory_mac_address\">02:11:22:33:44:55</string></WifiConfigStoreData>\n"
                    + "<NetworkList><Network><WifiConfiguration>\n"
                    + "<string name=\"SSID\">&quot;HomeNet&quot;</string>\n"
                    + "<string name=\"RandomizedMacAddress\">5a:01:02:03:04:05</string>\n"
                    + "<int name=\"MacRandomizationSetting\" value=\"1\" />\n"
                    + "</WifiConfiguration></Network></NetworkList>\n</WifiConfigStoreData>\n");
        }
        WifiConfigReader.CONFIG_PATHS = new String[]{store.getPath()};
        lib3c_root.rootShell = new File("stubs/su").getAbsolutePath();

        at_network_tabs activity = NetworkTabHost.open("wifi_mac");
        SensitiveBackupFragment fragment = NetworkTabHost.tab(activity, "wifi_mac");

        ListView table = fragment.rootView.findViewById(R.id.lv_wifi_table);
        ListAdapter adapter = table.getAdapter();
        assertEquals(2, adapter.getCount());
        View factory = adapter.getView(0, null, table);
        assertEquals("02:11:22:33:44:55", text(factory, R.id.tv_mac));
        View home = adapter.getView(1, null, table);
        assertEquals("HomeNet", text(home, R.id.tv_ssid));
        assertEquals("5a:01:02:03:04:05", text(home, R.id.tv_mac));
        assertEquals(activity.getString(R.string.text_randomized), text(home, R.id.tv_randomized));
    }
}
