package app.core;

import androidx.preference.Preference;

import ccc71.nm.R;

import lib3c.ui.settings.fragments.lib3c_base_notification_fragment;
import lib3c.ui.settings.lib3c_shortcut_service;
import lib3c.ui.settings.lib3c_ui_settings;

/**
 * Stores the shortcut chosen for the notification and starts it; the notification page then
 * offers to remove it.
 */
public final class NotificationShortcutTask extends BackgroundTask4<Void, Void, Void> {
    public final lib3c_base_notification_fragment fragment;
    public final lib3c_ui_settings settings;
    public final int shortcutId;

    public NotificationShortcutTask(lib3c_base_notification_fragment fragment, lib3c_ui_settings settings, int shortcutId) {
        this.fragment = fragment;
        this.settings = settings;
        this.shortcutId = shortcutId;
    }

    @Override
    public final Void doInBackground(Void[] params) {
        if (shortcutId == -1) return null;
        PreferenceEditor editor = AppHelper.newEditor();
        editor.putInt(settings.getString(R.string.PREFSKEY_NOTIFICATION_SHORTCUT), shortcutId);
        AppHelper.commitEditor(editor);
        lib3c_shortcut_service.lastState = -1;
        lib3c_shortcut_service.refreshShortcut(settings);
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        Preference shortcut = fragment.shortcutPreference;
        if (shortcutId == -1 || shortcut == null || fragment.getActivity() == null) return;
        shortcut.setTitle(R.string.prefs_shortcut_notif_remove);
        shortcut.setSummary(R.string.prefs_shortcut_notif_remove_summary);
        shortcut.setIcon(UiHelper.resolveThemeDrawable(settings, R.attr.prefs_kill));
        Preference hidden = fragment.getPreferenceScreen().findPreference(fragment.getString(R.string.PREFSKEY_NOTIF_HIDDEN));
        if (hidden != null)
            hidden.setEnabled(true);
    }
}
