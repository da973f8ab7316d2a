package app.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.preference.Preference;

import lib3c.widgets.prefs.lib3c_widget_gauge_colors_prefs;

/**
 * Gauge colour rows: as a IntResultCallback it stores the colour picked for row i (kind 0); as a
 * click listener (kind 4) it opens the colour picker for row i, which answers to callback.
 * Storage access (kind 1, StoragePermissionCheck): once the no-access dialog is confirmed, lets
 * the user grant the folder through the system's document tree picker.
 */
public final class PermissionListener implements IntResultCallback, ResultCallback6, Preference.OnPreferenceClickListener {
    public final lib3c_widget_gauge_colors_prefs prefs;
    public final IntResultCallback callback;
    public final int index;
    public final Preference colors;
    public final int kind;
    public final String path;
    public final Activity activity;
    public final int requestCode;

    public PermissionListener(lib3c_widget_gauge_colors_prefs prefs, int index, Preference colors) {
        this.prefs = prefs;
        this.callback = null;
        this.index = index;
        this.colors = colors;
        this.kind = 0;
        this.path = null;
        this.activity = null;
        this.requestCode = 0;
    }

    public PermissionListener(lib3c_widget_gauge_colors_prefs prefs, IntResultCallback callback, int index, int kind) {
        this.prefs = prefs;
        this.callback = callback;
        this.index = index;
        this.colors = null;
        this.kind = kind;
        this.path = null;
        this.activity = null;
        this.requestCode = 0;
    }

    public PermissionListener(String path, Activity activity, int requestCode, int kind) {
        this.prefs = null;
        this.callback = null;
        this.index = 0;
        this.colors = null;
        this.kind = kind;
        this.path = path;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onResult(boolean confirmed) {
        if (!confirmed) return;
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            Log.e("3c.ui", "Failed to open document tree for " + path);
        }
    }

    @Override
    public void onResult(int color) {
        lib3c_widget_gauge_colors_prefs.onSingleColorSet(prefs, index, colors, color);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return lib3c_widget_gauge_colors_prefs.onSingleColorClick(prefs, callback, index, preference);
    }
}
