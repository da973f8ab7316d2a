package app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;

import ccc71.nm.R;
import lib3c.lib3c_root;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SensitiveBackupFragmentWip {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private String[] paths;

    @After
    public void restore() {
        WifiConfigReader.CONFIG_PATHS = paths;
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
        paths = WifiConfigReader.CONFIG_PATHS;
        WifiConfigReader.CONFIG_PATHS = new String[]{store.getPath()};
        System.setProperty("lib3c.root.shell", new File("stubs/su").getAbsolutePath());
        lib3c_root.init(RuntimeEnvironment.getApplication());
        lib3c_root.checkRoot();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SensitiveBackupFragment fragment = new SensitiveBackupFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "wifi_mac").commitNow();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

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
