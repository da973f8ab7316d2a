/*
 * Builds the support screen and handles the document results for settings import and export.
 * Preferences are found by key and given click listeners. The donate entry is always removed, and
 * the in-app, debug and ads-consent entries are removed depending on license and debug state.
 * Results arrive in onActivityResult with the chosen URI: import is confirmed first, while export
 * starts directly. An "inapp" argument triggers a delayed action half a second after setup.
 */
package lib3c.ui.settings.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import app.core.ConfirmDialog;
import app.core.DelayedAction;
import app.core.DrawableUtils;
import app.core.ExportSettingsTask;
import app.core.HelpClickListener;
import app.core.LicenseCheck;
import app.core.PreferenceActionListener;
import app.core.ProcessHolder;
import app.core.SettingsPreferenceListener;
import app.core.SupportActionListener;

import ccc71.nm.R;

import lib3c.ui.settings.lib3c_ui_settings;

public class lib3c_help_fragment extends lib3c_preference_fragment
{
	public static final int defaultValue = 0;

	@Override
	public final String getHelpURL()
	{
		return "https://help.example/wp/?page_id=338";
	}


	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent resultData)
	{
		// Results are handled only when the result is OK and carries a URI. Request 1354 imports
		// after a confirmation dialog, 1355 exports right away, and the super call runs in every
		// case.
		if (resultCode == Activity.RESULT_OK && resultData != null)
		{
			lib3c_ui_settings activity = (lib3c_ui_settings) getActivity();
			Uri uri = resultData.getData();
			if (uri != null)
			{
				// Perform operations on the uri here.
				if (requestCode == 1354)
				{
					FragmentActivity act = getActivity();
					new ConfirmDialog(act, R.string.import_settings_confirm, new ProcessHolder(this, act, activity, uri));
				}
				else if (requestCode == 1355)
				{
					new ExportSettingsTask(this, activity, activity, uri).executeUI();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, resultData);
	}

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
		setPreferencesFromResource(R.xml.at_hcs_support, rootKey);

		final lib3c_ui_settings activity = (lib3c_ui_settings) getActivity();
		if (activity != null)
		{
			PreferenceGroup prefScreen = getPreferenceScreen();

			// support pages
			Preference rate = prefScreen.findPreference("support_rate");
			if (rate != null)
				rate.setOnPreferenceClickListener(new SupportActionListener(this, activity, 0));
			Preference donate = prefScreen.findPreference("support_donate");
			if (donate != null)
				prefScreen.removePreference(donate);
			Preference inapp = prefScreen.findPreference("support_inapp");
			if (inapp != null)
			{
				boolean SamsungOK = LicenseCheck.initialized;
				inapp.setOnPreferenceClickListener(new SettingsPreferenceListener(activity, 4));
				// The listener is attached first, but the entry is removed when the in-app helper
				// reports no product IDs.
				if (LicenseCheck.createInAppsHelper().getAllIDs().length == 0)
				{
					prefScreen.removePreference(inapp);
				}
			}
			Preference version = prefScreen.findPreference("support_version");
			if (version != null)
				version.setOnPreferenceClickListener(new HelpClickListener(this, 0));
			Preference request = prefScreen.findPreference("support_request");
			if (request != null)
				request.setOnPreferenceClickListener(new HelpClickListener(this, 1));
			Preference debug = prefScreen.findPreference("support_debug");
			if (debug != null)
			{
				debug.setOnPreferenceClickListener(new PreferenceActionListener(this, prefScreen, debug, 10));
				// The debug entry is hidden while DrawableUtils.debugProcess is set.
				if (DrawableUtils.debugProcess != null)
					prefScreen.removePreference(debug);
			}
			Preference policy = prefScreen.findPreference("privacy_policy");
			if (policy != null)
				policy.setOnPreferenceClickListener(new SupportActionListener(this, activity, 1));
			Preference ads = prefScreen.findPreference("ads_consent");
			if (ads != null)
			{
				// Ads consent is removed when the ads-removal feature is enabled and the activity
				// is not finishing; otherwise it gets the consent action.
				if (!activity.isFinishing() && LicenseCheck.isFeatureEnabled(activity, LicenseCheck.createInAppsHelper().getAdsRemovalID(), true))
					prefScreen.removePreference(ads);
				else
					ads.setOnPreferenceClickListener(new SupportActionListener(this, activity, 2));
			}
			// settings management
			Preference export = prefScreen.findPreference("support_export");
			if (export != null)
				export.setOnPreferenceClickListener(new HelpClickListener(this, 2));
			Preference import_settings = prefScreen.findPreference("support_import");
			if (import_settings != null)
				import_settings.setOnPreferenceClickListener(new HelpClickListener(this, 3));
		}

    	// handle in-app request passed in the arguments
    	final Bundle args = getArguments();
		if (args != null && args.getBoolean("inapp"))
		{
			// When the arguments carry inapp set to true, the action is posted 500 ms later
			// through a Handler on the current thread's looper.
			new Handler().postDelayed(new DelayedAction(activity, 16), 500);
		}

	}


}
