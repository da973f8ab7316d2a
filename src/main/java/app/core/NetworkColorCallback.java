/*
 * Handles a picked color for one of two preferences: kind 0 saves it under the send-color key, and
 * any other kind saves it under the receive-color key. In both cases the color is stored as a hex
 * string and committed. The preference summary is then recolored with it.
 */
package app.core;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.preference.Preference;

import ccc71.nm.R;

import lib3c.ui.settings.lib3c_ui_settings;

public final class NetworkColorCallback implements IntResultCallback {
    public final lib3c_ui_settings context;
    public final int kind;
    public final Preference preference;
    public final Spannable summaryText;


    public NetworkColorCallback(lib3c_ui_settings settings, SpannableString spannableString, Preference preference, int i) {
        this.kind = i;
        this.context = settings;
        this.summaryText = spannableString;
        this.preference = preference;
    }

    @Override // app.core.IntResultCallback
    public final void onResult(int color) {
        switch (this.kind) {
            case 0:
                PreferenceEditor newEditor = AppHelper.newEditor();
                // %08X prints the full 32-bit color int in uppercase hex, alpha included; e.g.
                // 0xFFFF0000 becomes "#FFFF0000".
                newEditor.putCached(this.context.getString(R.string.PREFSKEY_SEND_COLOR), String.format("#%08X", Integer.valueOf(color)));
                AppHelper.commitEditor(newEditor);
                // Colors the whole summary, from 0 to its length, and hands the spannable back to
                // the preference so the new color shows.
                this.summaryText.setSpan(new ForegroundColorSpan(color), 0, this.summaryText.length(), 0);
                this.preference.setSummary(this.summaryText);
                return;
            default:
                PreferenceEditor newEditor2 = AppHelper.newEditor();
                newEditor2.putCached(this.context.getString(R.string.PREFSKEY_RECV_COLOR), String.format("#%08X", Integer.valueOf(color)));
                AppHelper.commitEditor(newEditor2);
                this.summaryText.setSpan(new ForegroundColorSpan(color), 0, this.summaryText.length(), 0);
                this.preference.setSummary(this.summaryText);
                return;
        }
    }
}
