package app.core;

import androidx.preference.Preference;

import lib3c.ui.settings.lib3c_ui_settings;

/**
 * Click handler of a pro-only entry: the click goes on only when the feature is unlocked,
 * otherwise the purchase offer is shown and the click is consumed.
 */
public final class ProOnlyClickHandler implements Preference.OnPreferenceClickListener {
    public final lib3c_ui_settings settings;
    public final String permission;

    public ProOnlyClickHandler(lib3c_ui_settings settings, String permission) {
        this.settings = settings;
        this.permission = permission;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return !SortPermissionHelper.isUnlocked(settings, permission);
    }
}
