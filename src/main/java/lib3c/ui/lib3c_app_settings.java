package lib3c.ui;

import android.content.Context;

import app.core.SupportFileWriter;
import app.core.Marker4;
import app.core.SettingsProvider;
import app.core.Firewall;

import ccc71.nm.R;

import lib3c.lib3c_root;
import lib3c.ui.settings.lib3c_ui_settings;

/**
 * Settings hooks; only importing settings does real work.
 */
public class lib3c_app_settings implements SettingsProvider {
    @Override
    public int getHeaderId() {
        return R.xml.at_hcs_headers;
    }

    @Override
    public Class<? extends android.app.Activity> getSettingsActivity() {
        return lib3c_ui_settings.class;
    }

    public Class<?> getStringClass() {
        return R.string.class;
    }

    @Override
    public void addSupportFiles(Context context, SupportFileWriter writer, String dir, Marker4 lastMarker) {
        // Nothing to do
    }

    @Override
    public void clearCache(Context context) {
        // Nothing to do
    }

    @Override
    public void exportWidgets(Context context) {
        // Nothing to do
    }

    @Override
    public void updateImportedSettings(Context context, String oldString, String newString) {
        // Once settings are imported, firewall rules are reloaded and applied, but only when root
        // is available.
        if (lib3c_root.rootAvailable) {
            Firewall firewall = new Firewall(context);
            firewall.loadConfig();
            firewall.apply();
        }
    }
}
