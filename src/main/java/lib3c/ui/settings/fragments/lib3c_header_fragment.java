/*
 * Builds the settings header list. The app-specific header XML from the settings provider comes
 * first, the standard headers are appended after it, and clicks on the "translate" and "inapp"
 * headers go to HeaderClickListener.
 */
package lib3c.ui.settings.fragments;

import android.os.Bundle;

import androidx.preference.Preference;

import app.core.HeaderClickListener;
import app.core.UiHelper;

import ccc71.nm.R;

public class lib3c_header_fragment extends lib3c_preference_fragment
{
	public static final int defaultValue = 0;


	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
		setPreferencesFromResource(UiHelper.createSettingsProvider().getHeaderId(), rootKey);

		addPreferencesFromResource(R.xml.lib3c_standard_headers);

		// intercept translation header
		Preference section = findPreference("translate");
		if (section != null)
			section.setOnPreferenceClickListener(new HeaderClickListener(this, 0));

		// intercept purchases header
		section = findPreference("inapp");
		if (section != null)
			section.setOnPreferenceClickListener(new HeaderClickListener(this, 1));
	}
}
