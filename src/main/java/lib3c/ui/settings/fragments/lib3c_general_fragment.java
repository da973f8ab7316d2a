/*
 * Sets up the general settings screen from XML and attaches listeners by preference key, skipping
 * keys the loaded XML lacks. Language changes and the nav-bar reset go through
 * SettingsPreferenceListener. Both reset entries use ResetClickListener with different mode
 * arguments. The temperature entry shares the activity's uiChanged listener.
 */
package lib3c.ui.settings.fragments;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import app.core.AppDataChangeListener;
import app.core.ResetClickListener;
import app.core.SettingsPreferenceListener;

import ccc71.nm.R;

import lib3c.ui.settings.lib3c_ui_settings;

public class lib3c_general_fragment extends lib3c_preference_fragment
{
	public static final int defaultValue = 0;


	@Override
	public final String getHelpURL()
	{
		return "https://help.example/wp/?page_id=324";
	}

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
		setPreferencesFromResource(R.xml.at_hcs_general, rootKey);

		final lib3c_ui_settings activity = (lib3c_ui_settings) getActivity();
		// Without an activity, the XML is still loaded but no listener is attached.
		if (activity == null)
			return;
		PreferenceGroup prefScreen = getPreferenceScreen();

		// refresh app data
		Preference refreshAppData = prefScreen.findPreference(getResources().getString(R.string.PREFSKEY_APP_DATA));
		if (refreshAppData != null)
			refreshAppData.setOnPreferenceChangeListener(new AppDataChangeListener(this, activity, refreshAppData));

		// language change
		Preference language = prefScreen.findPreference(getResources().getText(R.string.PREFSKEY_LANGUAGE));
		if (language != null)
			language.setOnPreferenceChangeListener(new SettingsPreferenceListener(activity, 1));

		// handle preferences changes
		Preference temp = prefScreen.findPreference(getResources().getText(R.string.PREFSKEY_TEMPERATURE));
		if (temp != null)
			temp.setOnPreferenceChangeListener(activity.uiChanged);

		// Reset permanent navigation bar
		Preference pref = prefScreen.findPreference(getString(R.string.PREFSKEY_RESET_NAV_BAR));
		if (pref != null)
			pref.setOnPreferenceClickListener(new SettingsPreferenceListener(activity, 2));

		// Reset yes/no
		pref = prefScreen.findPreference(getString(R.string.PREFSKEY_RESET_YES_NO));
		if (pref != null)
			pref.setOnPreferenceClickListener(new ResetClickListener(this, activity, 0));

		// Reset cache
		pref = prefScreen.findPreference(getString(R.string.PREFSKEY_RESET_CACHE));
		if (pref != null)
			pref.setOnPreferenceClickListener(new ResetClickListener(this, activity, 1));
	}
}
