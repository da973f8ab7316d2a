package app.core;

import androidx.preference.Preference;

import ccc71.nm.R;

import lib3c.ui.settings.fragments.lib3c_theme_fragment;
import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.ui.settings.prefs.lib3c_list_preference;

/**
 * Theme choice (-1 system, 0 dark, 1 light): stores it, switches the colours to the new
 * background and restarts the screens with the new theme.
 */
public final class ThemeChangeListener implements Preference.OnPreferenceChangeListener {
    public final lib3c_theme_fragment fragment;
    public final lib3c_ui_settings settings;
    public final lib3c_list_preference preference;
    public final int currentTheme;
    // Gauge threshold rows of the widget colour settings
    public final lib3c.widgets.prefs.lib3c_widget_gauge_colors_prefs gauge;
    public final int index;
    public final lib3c.ui.settings.prefs.lib3c_seek_bar_preference percent;
    public final androidx.preference.PreferenceScreen screen;

    public ThemeChangeListener(lib3c.widgets.prefs.lib3c_widget_gauge_colors_prefs gauge, int index, lib3c.ui.settings.prefs.lib3c_seek_bar_preference percent, androidx.preference.PreferenceScreen screen) {
        this.fragment = null;
        this.settings = null;
        this.preference = null;
        this.currentTheme = 0;
        this.gauge = gauge;
        this.index = index;
        this.percent = percent;
        this.screen = screen;
    }

    public ThemeChangeListener(lib3c_theme_fragment fragment, lib3c_ui_settings settings, lib3c_list_preference preference, int currentTheme) {
        this.fragment = fragment;
        this.settings = settings;
        this.preference = preference;
        this.currentTheme = currentTheme;
        this.gauge = null;
        this.index = 0;
        this.percent = null;
        this.screen = null;
    }

    @Override
    public final boolean onPreferenceChange(Preference changed, Object newValue) {
        if (gauge != null) {
            return lib3c.widgets.prefs.lib3c_widget_gauge_colors_prefs.onPercentSeek(gauge, index, percent, screen, null, newValue);
        }
        int theme = Integer.parseInt((String) newValue);
        if (theme == currentTheme) return true;

        boolean wasLight = AppHelper.isLightTheme();
        AppHelper.putStringPref(preference.getKey(), (String) newValue);
        AppHelper.lightTheme = null;
        boolean light = AppHelper.isLightTheme();
        if (light != wasLight) {
            AppHelper.applyColorTheme(settings, light);
        }
        preference.setSummary(theme == -1 ? R.string.prefs_system_theme : theme == 1 ? R.string.prefs_light_theme : R.string.prefs_dark_theme);
        settings.restartUI();
        return true;
    }
}
