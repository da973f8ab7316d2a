/*
 * Builds the color settings screen from an XML resource and wires three color preferences: user,
 * system and kernel. Each one gets a summary string drawn in the color it currently holds, read
 * from AppHelper. Each one also gets a click handler: a ColorPickAction wrapped in an
 * ActionClickListener2 bound to the hosting settings activity. All of this is set up once in
 * onCreatePreferences.
 */
package lib3c.ui.settings.fragments;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import app.core.ActionClickListener2;
import app.core.AppHelper;
import app.core.ColorPickAction;

import ccc71.nm.R;

import lib3c.ui.settings.lib3c_ui_settings;

/** @noinspection ConstantConditions*/
public class lib3c_theme_colors_fragment extends lib3c_preference_fragment {

    public static final int defaultMode = 0;

    /**
     * Returns a fixed help address, the same one the theme fragment returns.
     */
    @Override
    @SuppressWarnings("SameReturnValue")
    public final String getHelpURL() {
        return "https://docs.example/wp/?page_id=325";
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.at_hcs_general_colors, rootKey);

        lib3c_ui_settings ui = (lib3c_ui_settings) getActivity();
        // With no activity there is nothing to hand to the click actions, so the preferences keep
        // their plain XML state.
        if (ui == null)
            return;

        PreferenceGroup prefScreen = getPreferenceScreen();

        // The key must exist in the resource loaded above, because the result is used without a
        // null check.
        Preference pref = prefScreen.findPreference(getString(R.string.PREFSKEY_USER_COLOR));
        SpannableString userColor = new SpannableString(getString(R.string.prefs_summary_user_color));
        // The span covers the whole string from 0 to its length, so the full summary text shows in
        // the stored color.
        userColor.setSpan(new ForegroundColorSpan(AppHelper.getUserColor()), 0, userColor.length(), 0);
        pref.setSummary(userColor);
        // The index passed here is 0, 1 and 2 for user, system and kernel, and the listener codes
        // are 4, 5 and 6. This keeps each preference on its own pair.
        ColorPickAction listener = new ColorPickAction(this, ui, pref, 0);
        pref.setOnPreferenceClickListener(new ActionClickListener2(ui, listener, 4));

        pref = prefScreen.findPreference(getString(R.string.PREFSKEY_SYSTEM_COLOR));
        SpannableString systemColor = new SpannableString(getString(R.string.prefs_summary_system_color));
        systemColor.setSpan(new ForegroundColorSpan(AppHelper.getSystemColor()), 0, systemColor.length(), 0);
        pref.setSummary(systemColor);
        listener = new ColorPickAction(this, ui, pref, 1);
        pref.setOnPreferenceClickListener(new ActionClickListener2(ui, listener, 5));

        pref = prefScreen.findPreference(getString(R.string.PREFSKEY_KERNEL_COLOR));
        SpannableString kernelColor = new SpannableString(getString(R.string.prefs_summary_kernel_color));
        kernelColor.setSpan(new ForegroundColorSpan(AppHelper.getKernelColor()), 0, kernelColor.length(), 0);
        pref.setSummary(kernelColor);
        listener = new ColorPickAction(this, ui, pref, 2);
        pref.setOnPreferenceClickListener(new ActionClickListener2(ui, listener, 6));

    }
}
