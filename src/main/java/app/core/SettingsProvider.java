package app.core;

import android.app.Activity;
import android.content.Context;

/**
 * Application hooks used by the settings screens: header list, settings activity, support files,
 * cache clean-up, widget export and settings import.
 */
public interface SettingsProvider {
    int getHeaderId();
    Class<? extends Activity> getSettingsActivity();
    void addSupportFiles(Context context, SupportFileWriter writer, String dir, Marker4 task);
    void clearCache(Context context);
    void exportWidgets(Context context);
    void updateImportedSettings(Context context, String oldPackage, String newPackage);
}
