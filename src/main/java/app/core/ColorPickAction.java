/*
 * Receives a colour chosen in a picker and applies it to one of three theme colour preferences.
 * The mode picks which one: 0 is the user colour, 1 is the system colour, and any other value is
 * the kernel colour. Each branch takes the same steps. It stores the colour through AppHelper,
 * sets the preference summary to that preference's label drawn in the new colour, and then asks
 * the settings object to restart the UI.
 */
package app.core;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.preference.Preference;

import ccc71.nm.R;

import lib3c.ui.settings.fragments.lib3c_theme_colors_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

public final class ColorPickAction implements IntResultCallback {
    public final int mode;
    public final lib3c_theme_colors_fragment fragment;
    public final Preference preference;
    public final lib3c_ui_settings settings;

    public ColorPickAction(lib3c_theme_colors_fragment fragment, lib3c_ui_settings settings, Preference preference, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.settings = settings;
        this.preference = preference;
    }

    @Override
    public void onResult(int data) {
        // For example, mode 1 with data 0xFFFF0000 stores the system colour and shows the
        // system-colour summary in red.
        switch (mode) {
            case 0:
                AppHelper.setUserColorPref(settings, data);
                SpannableString title = new SpannableString(fragment.getString(R.string.prefs_summary_user_color));
                // The span runs from index 0 to the full length, so the whole summary takes the
                // picked colour.
                title.setSpan(new ForegroundColorSpan(data), 0, title.length(), 0);
                preference.setSummary(title);
                // The restart comes last, after the colour is stored, so the rebuilt UI can use
                // the new value.
                settings.restartUI();
                break;
            case 1:
                AppHelper.setSystemColorPref(settings, data);
                SpannableString title2 = new SpannableString(fragment.getString(R.string.prefs_summary_system_color));
                title2.setSpan(new ForegroundColorSpan(data), 0, title2.length(), 0);
                preference.setSummary(title2);
                settings.restartUI();
                break;
            default:
                AppHelper.setKernelColorPref(settings, data);
                SpannableString title3 = new SpannableString(fragment.getString(R.string.prefs_summary_kernel_color));
                title3.setSpan(new ForegroundColorSpan(data), 0, title3.length(), 0);
                preference.setSummary(title3);
                settings.restartUI();
        }
    }
}
