package app.core;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.preference.Preference;

import ccc71.nm.R;

import lib3c.overlay.widget.prefs.overlay_widget_prefs;
import lib3c.ui.settings.lib3c_ui_settings;

/**
 * Stores the colour picked for the overlay widget (mode 1 text, 0 outline), shows it in the
 * preference summary and refreshes the overlay.
 */
public final class ColorPrefUpdater implements IntResultCallback {
    public final overlay_widget_prefs prefs;
    public final lib3c_ui_settings settings;
    public final Preference preference;
    public final int mode;

    public ColorPrefUpdater(overlay_widget_prefs prefs, lib3c_ui_settings settings, Preference preference, int mode) {
        this.prefs = prefs;
        this.settings = settings;
        this.preference = preference;
        this.mode = mode;
    }

    @Override
    public void onResult(int color) {
        int summary;
        if (mode == 1) {
            WidgetHelper.setColor(settings, R.string.PREFSKEY_OVERLAY_WIDGET_TEXT_COLOR, color);
            summary = lib3c.widgets.R.string.prefs_widget_text_color_summary;
        } else {
            WidgetHelper.setColor(settings, R.string.PREFSKEY_OVERLAY_WIDGET_OUTLINE_COLOR, color);
            summary = R.string.prefs_widget_outline_color_summary;
        }
        SpannableString span = new SpannableString(settings.getString(summary));
        span.setSpan(new ForegroundColorSpan(color), 0, span.length(), 0);
        preference.setSummary(span);
        overlay_widget_prefs.postDelayedRefresh(settings);
    }
}
