package app.core;

import androidx.preference.Preference;

import lib3c.ui.settings.fragments.lib3c_general_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

/**
 * Reset entries of the general page: kind 0 forgets the remembered answers of the questions,
 * 1 clears the cache.
 */
public final class ResetClickListener implements Preference.OnPreferenceClickListener {
    public final lib3c_general_fragment fragment;
    public final lib3c_ui_settings settings;
    public final int kind;

    public ResetClickListener(lib3c_general_fragment fragment, lib3c_ui_settings settings, int kind) {
        this.fragment = fragment;
        this.settings = settings;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        new ClearCacheTask(fragment, settings, kind).execute();
        return true;
    }
}
