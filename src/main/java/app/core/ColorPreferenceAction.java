package app.core;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.preference.Preference;

import ccc71.nm.R;

import lib3c.ui.settings.fragments.lib3c_theme_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

/**
 * Theme page actions: a picked colour becomes the usage colour; a changed option restarts the UI
 * so it is drawn with it.
 */
public final class ColorPreferenceAction implements IntResultCallback, Preference.OnPreferenceChangeListener {
    public final lib3c_theme_fragment fragment;
    public final lib3c_ui_settings settings;
    public final Preference preference;

    public ColorPreferenceAction(lib3c_theme_fragment fragment, lib3c_ui_settings settings, Preference preference) {
        this.fragment = fragment;
        this.settings = settings;
        this.preference = preference;
    }

    @Override
    public final void onResult(int color) {
        AppHelper.putStringPref(settings.getString(R.string.PREFSKEY_USAGE_COLOR), String.format("#%08X", color));
        AppHelper.usageColor = null;
        if (preference != null) {
            SpannableString summary = new SpannableString(fragment.getString(R.string.prefs_summary_usage_color));
            summary.setSpan(new ForegroundColorSpan(color), 0, summary.length(), 0);
            preference.setSummary(summary);
        }
        settings.restartUI();
    }

    @Override
    public final boolean onPreferenceChange(Preference changed, Object newValue) {
        settings.restartUI();
        return true;
    }
}
