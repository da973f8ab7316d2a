package app.core;

import java.util.ArrayList;

import lib3c.lib3c_root;

/**
 * Finds the system's Wi-Fi configuration store, readable with root only. status is the index in
 * CONFIG_PATHS of the store found, or -1 when there is none or no root.
 */
public final class WifiConfigReader {
    public static String[] CONFIG_PATHS = {
            "/data/misc/apexdata/com.android.wifi/WifiConfigStore.xml",
            "/data/misc/wifi/WifiConfigStore.xml",
    };
    public static int status = -1;

    public WifiConfigReader() {
        status = -1;
        if (!lib3c_root.rootAvailable) {
            return;
        }
        for (int i = 0; i < CONFIG_PATHS.length; i++) {
            if (lib3c_root.exists(CONFIG_PATHS[i])) {
                status = i;
                return;
            }
        }
    }

    public String readConfig() {
        if (status < 0) {
            return null;
        }
        ArrayList<String> lines = lib3c_root.readLines(CONFIG_PATHS[status], true);
        if (lines == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }
}
