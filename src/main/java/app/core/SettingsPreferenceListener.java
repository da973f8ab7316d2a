/*
 * Serves several settings-screen actions from one listener class, choosing the action by the
 * settingsId fixed at construction. Id 1 handles a language change, 0 refreshes the shortcut, 2
 * resets the navigation bar items, and 3 shows a linked-data notice on results. Other ids restart
 * or recreate the host, or open a dialog on click.
 */
package app.core;


import androidx.preference.Preference;

import ccc71.nm.R;

import lib3c.ui.settings.fragments.lib3c_base_notification_fragment;
import lib3c.ui.settings.fragments.lib3c_general_fragment;
import lib3c.ui.settings.lib3c_shortcut_service;
import lib3c.ui.settings.lib3c_ui_settings;

public final class SettingsPreferenceListener implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, ResultCallback6, SuccessListener {
    public final lib3c_ui_settings settingsHost;
    public final int settingsId;

    public SettingsPreferenceListener(lib3c_ui_settings lib3c_ui_settings, final int n) {
        this.settingsId = n;
        this.settingsHost = lib3c_ui_settings;
    }

    /**
     * Id 3 only shows a toast; any other id recreates the settings host.
     */
    @Override
    public void onResult(final boolean b) {
        switch (this.settingsId) {
            case 3:
                CommonUtils.showToastRes(this.settingsHost, R.string.yes_no_app_data_linked);
                break;
            default:
                final boolean widget_settings = lib3c_ui_settings.widget_settings;
                this.settingsHost.recreate();
                break;
        }
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object o) {
        // Returning false rejects the preference change, so picking the language already in use
        // stores nothing.
        boolean b = true;
        switch (this.settingsId) {
            case 1: {
                final lib3c_ui_settings settingsHost = this.settingsHost;
                final int defaultValue = lib3c_general_fragment.defaultValue;
                final String language2 = AppHelper.getLanguage2(settingsHost);
                // A non-String value throws ClassCastException, and a null value counts as a
                // different language.
                final String s = (String) o;
                if (!language2.equals(s)) {
                    // The language pack is not downloaded here (the split install is left out of
                    // the build): the chosen language is stored and the screens restart with it.
                    CommonUtils.showToastRes(settingsHost, R.string.text_loading);
                    // The cached language is cleared before the change is handed to the host's
                    // uiChanged listener. The id-7 listener then only shows the success toast,
                    // because onSuccess ignores the id.
                    AppHelper.language = null;
                    settingsHost.uiChanged.onPreferenceChange(preference, o);
                    new SettingsPreferenceListener(settingsHost, 7).onSuccess(null);
                } else {
                    b = false;
                }
                return b;
            }
            // Any other id restarts the UI and accepts the change.
            default:
                final boolean widget_settings = lib3c_ui_settings.widget_settings;
                this.settingsHost.restartUI();
                return true;
        }
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        switch (this.settingsId) {
            case 0:
                final int defaultValue = lib3c_base_notification_fragment.defaultValue;
                lib3c_shortcut_service.refreshShortcut(this.settingsHost);
                return true;
            case 2:
                PreferenceEditor editor = AppHelper.newEditor();
                // Clears the hidden nav bar items and sets item positions to 0, commits the edit,
                // then restarts the UI and confirms with a toast.
                editor.putCached("PREFS.NAV.BAR.HIDDEN.ITEMS", null);
                editor.putInt("PREFS.NAV.BAR.ITEM.POSITIONS", 0);
                AppHelper.commitEditor(editor);
                this.settingsHost.restartUI();
                CommonUtils.showToastRes(this.settingsHost, R.string.text_op_success);
                return true;
            // Other ids open the subscription dialog when the license uses a subscription model
            // and a SortPermissionHelper dialog otherwise. Returning false reports the click as
            // not handled.
            default:
                if (LicenseCheck.createInAppsHelper().isSubscribeModel()) {
                    new SubscriptionLoadingDialog(this.settingsHost, null).show();
                } else {
                    new SortPermissionHelper(this.settingsHost, null).show();
                }
                return false;
        }
    }

    /**
     * Shows the success toast whatever the argument or id.
     */
    @Override
    public void onSuccess(final Object o) {
        CommonUtils.showToastRes(this.settingsHost, R.string.text_op_success);
    }
}
