/*
 * Builds the theme settings screen. Several entries are gated behind the advanced-theme in-app ID
 * through the activity's disableProOnly: font size, tab font size, tab style, icon theme and main
 * buttons. The usage-color preference gets a summary tinted with the current usage color and a
 * ColorPreferenceAction click handler. The light-theme list gets its summary from the current
 * theme setting, plus a ThemeChangeListener that is given that setting as read when the screen is
 * built.
 */
package lib3c.ui.settings.fragments;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.core.ActionClickListener2;
import app.core.AppHelper;
import app.core.ColorPreferenceAction;
import app.core.LicenseCheck;
import app.core.ThemeChangeListener;

import ccc71.nm.R;

import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.ui.settings.prefs.lib3c_list_preference;

/** @noinspection ConstantConditions*/
public class lib3c_theme_fragment extends lib3c_preference_fragment {

    public static final int defaultMode = 0;

    /**
     * Returns a fixed help address, the same one the colors fragment returns.
     */
    @Override
    @SuppressWarnings("SameReturnValue")
    public final String getHelpURL() {
        return "https://docs.example/wp/?page_id=325";
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.at_hcs_theme, rootKey);

        lib3c_ui_settings ui = (lib3c_ui_settings) getActivity();
        if (ui == null)
            return;

        PreferenceScreen prefScreen = getPreferenceScreen();

        // Each gated key builds a new in-apps helper to get the advanced-theme ID and passes the
        // activity's uiChanged object along.
        ui.disableProOnly(prefScreen, R.string.PREFSKEY_FONT_SIZE, LicenseCheck.createInAppsHelper().getAdvancedThemeID(), ui.uiChanged);
        ui.disableProOnly(prefScreen, R.string.PREFSKEY_TAB_FONT_SIZE, LicenseCheck.createInAppsHelper().getAdvancedThemeID(), ui.uiChanged);
        ui.disableProOnly(prefScreen, R.string.PREFSKEY_TAB_STYLE, LicenseCheck.createInAppsHelper().getAdvancedThemeID(), ui.uiChanged);

        Preference pref = prefScreen.findPreference(getString(R.string.PREFSKEY_USAGE_COLOR));
        // Unlike the colors fragment, a missing usage-color key is skipped instead of being
        // dereferenced.
        if (pref != null) {
            SpannableString usageColor = new SpannableString(getString(R.string.prefs_summary_usage_color));
            usageColor.setSpan(new ForegroundColorSpan(AppHelper.getUsageColor()), 0, usageColor.length(), 0);
            pref.setSummary(usageColor);
            ColorPreferenceAction listener = new ColorPreferenceAction(this, ui, pref);
            pref.setOnPreferenceClickListener(new ActionClickListener2(ui, listener, 7));
        }
        ui.disableProOnly(prefScreen, R.string.PREFSKEY_ICON_THEME, LicenseCheck.createInAppsHelper().getAdvancedThemeID(), ui.uiChanged);
        lib3c_list_preference theme = prefScreen.findPreference(getString(R.string.PREFSKEY_LIGHT_THEME));
        if (theme != null) {
            // For example, -1 gives the system-theme summary, 1 gives light, and any other value,
            // such as 0, gives dark.
            int currentTheme = AppHelper.getThemeSetting();
            theme.setSummary(
                (currentTheme == -1) ? R.string.prefs_system_theme :
                (currentTheme == 1) ? R.string.prefs_light_theme :
                R.string.prefs_dark_theme);
            theme.setOnPreferenceChangeListener(new ThemeChangeListener(this, ui, theme, currentTheme));
        }

        // Here the fourth argument is a fresh ColorPreferenceAction built on whatever pref holds
        // from the usage-color lookup above, which can be null. The other gated keys pass
        // ui.uiChanged instead.
        ui.disableProOnly(prefScreen, R.string.PREFSKEY_MAIN_BUTTONS, LicenseCheck.createInAppsHelper().getAdvancedThemeID(), new ColorPreferenceAction(this, ui, pref));
    }
}
