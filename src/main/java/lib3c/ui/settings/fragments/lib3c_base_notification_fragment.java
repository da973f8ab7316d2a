/*
 * Sets up the notification settings screen from XML and adapts it to the API level. On API 26 and
 * up, the hidden-notification entry is removed and three settings entries are wired to
 * PreferenceActionListener; below 26, the settings entry is removed and hidden notifications get a
 * SettingsPreferenceListener. The shortcut entry switches between add and remove wording depending
 * on whether a notification shortcut exists, and it enables the hidden-notification entry only
 * when one does. On API 33 and up, the notification permission gates the shortcut entry both at
 * creation and on every resume.
 */
package lib3c.ui.settings.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import app.core.AppHelper;
import app.core.DrawableUtils;
import app.core.NotificationShortcutTask;
import app.core.PreferenceActionListener;
import app.core.SettingsPreferenceListener;
import app.core.UiHelper;
import app.core.ViewHelpers;

import ccc71.nm.R;

import lib3c.ui.settings.lib3c_ui_settings;

public class lib3c_base_notification_fragment extends lib3c_preference_fragment
{
	public static final int defaultValue = 0;
	public Preference shortcutPreference;

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		lib3c_ui_settings activity = (lib3c_ui_settings) getActivity();
		if (data == null)
			return;
		// A missing shortcut ID defaults to -1; a null intent is ignored, and only request code 10
		// acts on the result.
		int shortcutId = data.getIntExtra("ccc71.shortcut.ID", -1);

		if (requestCode == 10)
		{
			new NotificationShortcutTask(this, activity, shortcutId).executeUI();
			// After the shortcut task starts, doze whitelisting is requested if the app is still
			// battery-optimized.
			if (UiHelper.isBatteryOptimized(getActivity()))
			{
				ViewHelpers.requestDozeWhitelisting(getActivity());
			}
		}
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
		setPreferencesFromResource(R.xml.at_hcs_notification, rootKey);

		final lib3c_ui_settings activity = (lib3c_ui_settings) getActivity();
		if (activity == null)
			return;
		PreferenceGroup prefScreen = getPreferenceScreen();

		if (AppHelper.isSdkAtLeast(26))
		{
			// remove hidden notification for O
			activity.removePreference(prefScreen, R.string.PREFSKEY_NOTIF_HIDDEN, null);
			// plus display notification settings on O
			Preference pref = prefScreen.findPreference(getString(R.string.PREFSKEY_NOTIF_SETTINGS));
			// The three entries differ only in the name string passed to PreferenceActionListener:
			// "general", "installation" or "recording".
			if (pref != null)
				pref.setOnPreferenceClickListener(new PreferenceActionListener(this, activity, "general", 9));
			pref = prefScreen.findPreference(getString(R.string.PREFSKEY_NOTIF_SETTINGS_INSTALL));
			if (pref != null)
				pref.setOnPreferenceClickListener(new PreferenceActionListener(this, activity, "installation", 9));
			pref = prefScreen.findPreference(getString(R.string.PREFSKEY_NOTIF_SETTINGS_RECORD));
			if (pref != null)
				pref.setOnPreferenceClickListener(new PreferenceActionListener(this, activity, "recording", 9));
		}
		else
		{
			// remove notification settings shortcut for pre-O
			activity.removePreference(prefScreen, R.string.PREFSKEY_NOTIF_SETTINGS, null);
			// add hidden notification for < O
			Preference pref = prefScreen.findPreference(getString(R.string.PREFSKEY_NOTIF_HIDDEN));
			if (pref != null)
				pref.setOnPreferenceClickListener(new SettingsPreferenceListener(activity, 0));
		}

		// add notification shortcut interaction
		shortcutPreference = prefScreen.findPreference(getString(R.string.PREFSKEY_NOTIFICATION_SHORTCUT));
		if (shortcutPreference != null)
		{
			// -1 means no shortcut is set. The entry then offers to add one and hidden
			// notifications stay disabled; otherwise it offers removal and enables them.
			if (AppHelper.getNotificationShortcut(activity) == -1)
			{
				shortcutPreference.setTitle(R.string.prefs_shortcut_notif);
				shortcutPreference.setSummary(R.string.prefs_notifs_summary);
				shortcutPreference.setIcon(UiHelper.resolveThemeDrawable(activity, R.attr.prefs_apps));
				// and disable hidden notifications
				Preference pref = prefScreen.findPreference(getString(R.string.PREFSKEY_NOTIF_HIDDEN));
				if (pref != null)
					pref.setEnabled(false);
			}
			else
			{
				shortcutPreference.setTitle(R.string.prefs_shortcut_notif_remove);
				shortcutPreference.setSummary(R.string.prefs_shortcut_notif_remove_summary);
				shortcutPreference.setIcon(UiHelper.resolveThemeDrawable(activity, R.attr.prefs_kill));
				// and enable hidden notifications
				Preference pref = prefScreen.findPreference(getString(R.string.PREFSKEY_NOTIF_HIDDEN));
				if (pref != null)
					pref.setEnabled(true);
			}
			// One listener handles both add and remove, and it is given the preference screen.
			shortcutPreference.setOnPreferenceClickListener(new PreferenceActionListener(this, activity, prefScreen, 8));
		}

		// check the notification permission
		if (AppHelper.isSdkAtLeast(33))
		{
			// On API 33 and up, the notification permission is requested, and the shortcut entry
			// is disabled while it is not granted.
			if (!DrawableUtils.requestPermissions(
					activity,
					new String[]{"android.permission.POST_NOTIFICATIONS"},
					0,
					11))
			{
				shortcutPreference.setEnabled(false);
			}
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// check the notification permission again
		if (AppHelper.isSdkAtLeast(33))
		{
			lib3c_ui_settings activity = (lib3c_ui_settings) getActivity();
			// The preference is looked up again and enabled from the current permission state, so
			// a grant made while the fragment was away takes effect on return.
			shortcutPreference = getPreferenceScreen().findPreference(getString(R.string.PREFSKEY_NOTIFICATION_SHORTCUT));

			if (activity != null && shortcutPreference != null) {
				shortcutPreference.setEnabled(activity.checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
			}
		}
	}
}
