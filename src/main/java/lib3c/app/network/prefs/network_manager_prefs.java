/*
 * Network preference screen loaded from an XML resource, where the send and receive color entries
 * get a summary tinted with the current color and a click listener. Each entry builds a
 * SpannableString, colors its full length, and hands the string, the preference and a tag of 0 for
 * send or 1 for receive to a NetworkColorCallback, which is wrapped in an ActionClickListener2
 * with the same tag.
 */
package lib3c.app.network.prefs;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import app.core.ActionClickListener2;
import app.core.NetworkColorCallback;
import core.SupportHelper;

import ccc71.nm.R;

import lib3c.ui.settings.fragments.lib3c_preference_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

public class network_manager_prefs extends lib3c_preference_fragment {
    public static final int DEFAULT_STATE = 0;

    @Override
    public final void onCreatePreferences(Bundle bundle, String s) {

        setPreferencesFromResource(R.xml.at_hcs_network, s);

        // The cast requires the hosting activity to be a lib3c_ui_settings; any other host throws
        // ClassCastException here.
        lib3c_ui_settings activity = (lib3c_ui_settings) getActivity();

        PreferenceGroup preferenceScreen = getPreferenceScreen();

        final Preference send_color_p = preferenceScreen.findPreference(getResources().getText(R.string.PREFSKEY_SEND_COLOR));
        // findPreference returns null when the key is absent from the loaded XML, so each color
        // entry is skipped instead of failing.
        if (send_color_p != null) {
            SpannableString send = new SpannableString(getResources().getString(R.string.prefs_summary_send_color));
            // The span covers index 0 to send.length(), so a 20-character summary is colored from
            // 0 to 20, with flags 0.
            send.setSpan(new ForegroundColorSpan(SupportHelper.getSendColor(activity)), 0, send.length(), 0);
            send_color_p.setSummary(send);
            NetworkColorCallback cp = new NetworkColorCallback(activity, send, send_color_p, 0);
            send_color_p.setOnPreferenceClickListener(new ActionClickListener2(activity, cp, 0));
        }

        final Preference recv_color_p = preferenceScreen.findPreference(getResources().getText(R.string.PREFSKEY_RECV_COLOR));
        if (recv_color_p != null) {
            SpannableString recv = new SpannableString(getResources().getString(R.string.prefs_summary_recv_color));
            recv.setSpan(new ForegroundColorSpan(SupportHelper.getReceiveColor(activity)), 0, recv.length(), 0);
            recv_color_p.setSummary(recv);
            NetworkColorCallback cp = new NetworkColorCallback(activity, recv, recv_color_p, 1);
            recv_color_p.setOnPreferenceClickListener(new ActionClickListener2(activity, cp, 1));
        }
    }


    // Help URL
    @Override
    public final String getHelpURL() {
        return "https://help.example/wp/?page_id=330";
    }
}
