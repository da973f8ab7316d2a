/*
 * Fills in the notification settings screen after the base fragment has built it. It attaches a
 * click handler to the package filter and sets summaries for the refresh and standby rates, each
 * from its stored value. Both rate preferences are then passed to disableProOnly with the in-app
 * rate ID. The method returns early if the fragment is not attached to an activity.
 */
package lib3c.notifications.fragments;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.core.DrawableUtils;
import app.core.LicenseCheck;
import app.core.PreferenceActionListener;
import app.core.PreferenceClickHandler;

import ccc71.nm.R;

import lib3c.ui.settings.fragments.lib3c_base_notification_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

public class lib3c_notification_fragment extends lib3c_base_notification_fragment 
{
	public static final int MODE_NONE = 0;
	@Override
	public final String getHelpURL() {
		return "https://docs.example/wp/?page_id=317";
	}
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		super.onCreatePreferences(savedInstanceState, rootKey);
		
		PreferenceScreen root = getPreferenceScreen();
		// The cast requires the host to be a lib3c_ui_settings; any other host activity throws
		// ClassCastException here.
		lib3c_ui_settings activity = (lib3c_ui_settings) getActivity();
		if (activity == null)
			return;
			
		// Each preference is looked up and null-checked separately, so a screen without one of
		// these keys simply skips that step.
		Preference package_filter = root.findPreference(getString(R.string.PREFSKEY_NOTIF_PACKAGE));
		if (package_filter != null)
			package_filter.setOnPreferenceClickListener(new PreferenceClickHandler(this, activity));
		
	    Preference list = root.findPreference(getString(R.string.PREFSKEY_NOTIFICATION_REFRESH_RATE));
	    if (list != null) {
	    	setRefreshRateSummary(list, DrawableUtils.getNotificationRefreshRate(activity));
	    	activity.disableProOnly(root, R.string.PREFSKEY_NOTIFICATION_REFRESH_RATE, LicenseCheck.createInAppsHelper().getRateID(), new PreferenceClickHandler(this, activity));
	    }
	    
	    list = root.findPreference(getString(R.string.PREFSKEY_NOTIFICATION_STANDBY_RATE));
	    if (list != null) {
	    	int rate = DrawableUtils.getNotificationStandbyRate(activity);
	    	// Any positive standby rate counts as on; zero or a negative value shows the off
	    	// summary.
	    	if (rate > 0)
	    		list.setSummary(R.string.prefs_notif_sleep_on);
	    	else
	    		list.setSummary(R.string.prefs_notif_sleep_off);

	    	activity.disableProOnly(root, R.string.PREFSKEY_NOTIFICATION_STANDBY_RATE, LicenseCheck.createInAppsHelper().getRateID(), new PreferenceActionListener(this, list, activity, 7));
	    }
	}
	
	/**
	 * A rate below 5 shows the warning text, coloured opaque red across its full length. For
	 * example, rate 4 shows the red warning and rate 5 shows the normal refresh-rate summary.
	 */
	public final void setRefreshRateSummary(Preference list, int rate) {
		if (rate < 5) {
			SpannableString ss = new SpannableString(getResources().
					getString(R.string.prefs_summary_refresh_rate_warning));
			ForegroundColorSpan fcs = new ForegroundColorSpan(0xFFFF0000);
			ss.setSpan(fcs, 0, ss.length(), 0);
			list.setSummary(ss);
		}
		else {
			list.setSummary(getResources().
					getString(R.string.prefs_summary_notif_refresh_rate));
		}
	}
}
