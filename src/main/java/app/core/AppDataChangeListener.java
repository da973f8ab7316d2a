/*
 * Reacts to a change of the app data directory preference. When a new directory string arrives, it
 * reads the cached setting and the directory currently in use. It then starts a ManageDataTask
 * with an analyzing message to handle moving between the two.
 */
package app.core;

import android.content.Context;

import androidx.preference.Preference;

import ccc71.nm.R;

import lib3c.ui.settings.fragments.lib3c_general_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

public final class AppDataChangeListener implements Preference.OnPreferenceChangeListener {
    public final Preference preference;
    public final lib3c_general_fragment fragment;
    public final lib3c_ui_settings settings;

    public AppDataChangeListener(lib3c_general_fragment fragment, lib3c_ui_settings settings, Preference preference) {
        this.fragment = fragment;
        this.settings = settings;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A non-String value would throw ClassCastException here. A null value starts nothing, but
        // the change is still accepted.
        final String newDir = (String) newValue;
        if (newDir != null) {
            final PrefsStore prefs = AppHelper.getPreferences();
            final String oldDir = prefs.getCachedString(settings.getString(R.string.PREFSKEY_APP_DATA), "1", false);
            final String actualOldDir = AppHelper.getDataDirectory(settings);
            new ManageDataTask(this, settings, fragment.getString(R.string.text_analyzing_content), actualOldDir, newDir, oldDir).executeUI(new Void[0]);
        }
        // The preference change is always accepted, so the new value is saved while the task runs.
        return true;
    }
}
