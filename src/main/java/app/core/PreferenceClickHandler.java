package app.core;

import android.content.Intent;

import androidx.preference.Preference;

import ccc71.nm.R;

import lib3c.notifications.activities.lib3c_notification_packs;
import lib3c.notifications.fragments.lib3c_notification_fragment;
import lib3c.notifications.lib3c_notification_receiver;
import lib3c.ui.settings.lib3c_ui_settings;

/**
 * Notification icons settings: a click on the icon packs entry opens the packs screen, a new
 * refresh rate updates its summary and restarts the icons service with it.
 */
public final class PreferenceClickHandler implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    public final lib3c_notification_fragment fragment;
    public final lib3c_ui_settings activity;

    public PreferenceClickHandler(lib3c_notification_fragment fragment, lib3c_ui_settings activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (activity.getString(R.string.PREFSKEY_NOTIF_PACKAGE).equals(preference.getKey())) {
            activity.startActivity(new Intent(activity, lib3c_notification_packs.class));
            return true;
        }
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        fragment.setRefreshRateSummary(preference, Integer.parseInt((String) newValue));
        // the service starts after the new value is stored, and reads it then
        new lib3c_notification_receiver().updateState(activity);
        return true;
    }
}
