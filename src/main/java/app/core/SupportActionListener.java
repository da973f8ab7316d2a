package app.core;

import androidx.preference.Preference;

import ccc71.nm.R;

import lib3c.ui.settings.fragments.lib3c_help_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

/**
 * Support entries: 0 rate the app on its store page, 1 open the privacy policy, 2 review the ads
 * consent.
 */
public final class SupportActionListener implements Preference.OnPreferenceClickListener {
    public final lib3c_help_fragment fragment;
    public final lib3c_ui_settings settings;
    public final int kind;

    public SupportActionListener(lib3c_help_fragment fragment, lib3c_ui_settings settings, int kind) {
        this.fragment = fragment;
        this.settings = settings;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (kind) {
            case 0:
                UiHelper.openUrl(settings, settings.getString(R.string.text_store_url) + settings.getPackageName());
                break;
            case 1:
                UiHelper.openUrl(settings, settings.getString(R.string.text_privacy_policy_url));
                break;
            default:
                // reviewed as after a forced consent information update (ConsentInfoListener)
                new AdsRemovalListener(fragment, settings).onResult(Boolean.TRUE, true);
                break;
        }
        return true;
    }
}
