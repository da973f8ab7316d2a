/*
 * Handles clicks on a header fragment's preferences; the index fixed at construction selects the
 * action. Index 0 opens the translation activity, and any other value pushes the help fragment
 * onto the settings activity. Both paths return false.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import lib3c.ui.settings.activities.lib3c_translate;
import lib3c.ui.settings.fragments.lib3c_header_fragment;
import lib3c.ui.settings.fragments.lib3c_help_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

public final class HeaderClickListener implements Preference.OnPreferenceClickListener {
    public final int index;

    public final lib3c_header_fragment this_base;

    public HeaderClickListener(lib3c_header_fragment this_base, int index) {
        this.index = index;
        this.this_base = this_base;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        int i = this.index;
        lib3c_header_fragment this_base = this.this_base;
        switch (i) {
            case 0:
                this_base.getClass();
                Intent intent = new Intent(this_base.getActivity(), lib3c_translate.class);
                this_base.startActivity(intent);
                // Returning false tells the preference framework that the click was not consumed.
                return false;
            default:
                lib3c_ui_settings lib3c_ui_settings = (lib3c_ui_settings) this_base.getActivity();
                Bundle bundle = new Bundle();
                bundle.putBoolean("inapp", true);
                Fragment helpFragment = new lib3c_help_fragment();
                helpFragment.setArguments(bundle);
                // The host activity is cast before the null test. When the fragment is detached,
                // getActivity() returns null and the help fragment is not shown.
                if (lib3c_ui_settings != null) {
                    lib3c_ui_settings.pushFragment(this_base, helpFragment);
                }
                return false;
        }
    }
}
