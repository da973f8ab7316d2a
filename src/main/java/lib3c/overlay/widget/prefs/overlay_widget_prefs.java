/*
 * Builds the overlay widget settings screen from an XML resource and attaches a change or click
 * listener to each preference found in it. Most preferences share the OverlayPrefsChangeListener
 * type, each instance told apart by its own integer code (0 to 12, each used once here). Color
 * entries show a summary tinted with the stored color, and cell-slot entries show the name of the
 * data item assigned to them. If overlay drawing is not allowed, a confirm dialog is opened before
 * anything else is wired. postDelayedRefresh lets other code schedule a widget update on the main
 * thread a quarter second later.
 */
package lib3c.overlay.widget.prefs;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.StringRes;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;

import app.core.ActionClickListener2;
import app.core.ColorPrefUpdater;
import app.core.ConfirmDialog;
import app.core.LicenseCheck;
import app.core.OverlayPrefsChangeListener;
import app.core.WidgetHelper;
import app.core.WidgetPreferenceListener;
import app.core.WidgetUpdateRunnable;

import ccc71.nm.R;

import lib3c.ui.settings.fragments.lib3c_preference_fragment;
import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.widgets.lib3c_widgets;

public class overlay_widget_prefs extends lib3c_preference_fragment {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The screen must be inflated first, because every findPreference lookup below searches
        // this hierarchy.
        setPreferencesFromResource(R.xml.hcs_overlay_widget, rootKey);

        // The cast requires the host to be a lib3c_ui_settings. When the fragment is detached,
        // getActivity returns null and the screen stays inflated but has no listeners.
        lib3c_ui_settings activity = (lib3c_ui_settings) getActivity();
        if (activity == null)
            return;

        PreferenceScreen root = getPreferenceScreen();

        // Below API 23 the overlay permission is granted at install time, so the default of true
        // skips the dialog. From API 23 on, Settings.canDrawOverlays reports the current runtime
        // grant.
        boolean overlay = true;
        if (Build.VERSION.SDK_INT >= 23) {
            overlay = Settings.canDrawOverlays(activity);
        }
        if (!overlay)
          new ConfirmDialog(activity, R.string.permission_alert, new OverlayPrefsChangeListener(this, activity, 6));

        // Each lookup is null-checked, so a key missing from the XML only means no listener is
        // attached for it. Looking up by getText or by getString resolves the same key resource.
        Preference pref1 = root.findPreference(getResources().getText((R.string.PREFSKEY_OVERLAY_WIDGET_ENABLE)));
        if (pref1 != null) {
            // Each listener gets this fragment, the activity and a distinct code, so one listener
            // class can tell which preference fired.
            pref1.setOnPreferenceChangeListener(new OverlayPrefsChangeListener(this, activity, 7));
        }

        Preference pref2 = root.findPreference(getResources().getText((R.string.PREFSKEY_OVERLAY_WIDGET_NOTIF)));
        if (pref2 != null) {
            pref2.setOnPreferenceChangeListener(new OverlayPrefsChangeListener(this, activity, 8));
        }

        Preference pref1a = root.findPreference(getResources().getText((R.string.PREFSKEY_OVERLAY_WIDGET_SHOW_ICONS)));
        if (pref1a != null) {
            pref1a.setOnPreferenceChangeListener(new OverlayPrefsChangeListener(this, activity, 9));
        }

        Preference pref9 = root.findPreference(getString(R.string.PREFSKEY_OVERLAY_WIDGET_FULLSCREEN));
        if (pref9 != null) {
            pref9.setOnPreferenceChangeListener(new OverlayPrefsChangeListener(this, activity, 10));
        }

        Preference pref9a = root.findPreference(getString(R.string.PREFSKEY_OVERLAY_WIDGET_DUAL_ROW));
        if (pref9a != null) {
            pref9a.setOnPreferenceChangeListener(new OverlayPrefsChangeListener(this, activity, 11));
        }

        Preference pref9b = root.findPreference(getString(R.string.PREFSKEY_OVERLAY_WIDGET_TOP));
        if (pref9b != null) {
            pref9b.setOnPreferenceChangeListener(new OverlayPrefsChangeListener(this, activity, 12));
        }

        Preference pref6 = root.findPreference(getResources().getText((R.string.PREFSKEY_OVERLAY_WIDGET_TEXT_COLOR)));
        if (pref6 != null) {
            // The span covers the whole summary string, so the summary text itself previews the
            // current text color.
            String clkStr = getResources().getString(lib3c.widgets.R.string.prefs_widget_text_color_summary);
            SpannableString spanString = new SpannableString(clkStr);
            ForegroundColorSpan clkFGS = new ForegroundColorSpan(WidgetHelper.getTextColor(activity));
            spanString.setSpan(clkFGS, 0, spanString.length(), 0);
            pref6.setSummary(spanString);
            // Clicks go through ActionClickListener2, which wraps a ColorPrefUpdater bound to this
            // preference. The integer arguments here (1 and 3) differ from the outline entry's (0
            // and 2).
            ColorPrefUpdater updater = new ColorPrefUpdater(this, activity, pref6, 1);
            pref6.setOnPreferenceClickListener(new ActionClickListener2(activity, updater, 3));
        }

        Preference pref8 = root.findPreference(getResources().getText((R.string.PREFSKEY_OVERLAY_WIDGET_OUTLINE_COLOR)));
        if (pref8 != null) {
            int value = WidgetHelper.getOutlineColor(activity);
            // An outline color of 0 (transparent in ARGB) counts as "none". In that case the
            // summary shows the system default text instead of a colored preview.
            if (value != 0) {
                String clkStr = getResources().getString(R.string.prefs_widget_outline_color_summary);
                SpannableString spanString = new SpannableString(clkStr);
                ForegroundColorSpan clkFGS = new ForegroundColorSpan(value);
                spanString.setSpan(clkFGS, 0, spanString.length(), 0);
                pref8.setSummary(spanString);
            }
            else
                pref8.setSummary(getString(R.string.system_default));
            ColorPrefUpdater updater = new ColorPrefUpdater(this, activity, pref8, 0);
            pref8.setOnPreferenceClickListener(new ActionClickListener2(activity, updater, 2));
        }

        // In-app checks for PRO version
        String skuID = LicenseCheck.createInAppsHelper().getRateID();
        // The refresh-rate preference is handed to the activity together with the SKU id and its
        // change listener (code 0), instead of being wired here directly.
        activity.disableProOnly(root, R.string.PREFSKEY_OVERLAY_WIDGET_REFRESH_RATE, skuID, new OverlayPrefsChangeListener(this, activity, 0));

        // The cast assumes this key is a SeekBarPreference in the XML; any other type throws
        // ClassCastException. With continuous updates, the change listener fires while the thumb
        // is being dragged, not only on release.
        SeekBarPreference pref3 = (SeekBarPreference)root.findPreference(getString(R.string.PREFSKEY_OVERLAY_WIDGET_HPOSITION));
        if (pref3 != null) {
            pref3.setUpdatesContinuously(true);
            pref3.setOnPreferenceChangeListener(new OverlayPrefsChangeListener(this, activity, 1));
        }

        SeekBarPreference pref4 = (SeekBarPreference)root.findPreference(getString(R.string.PREFSKEY_OVERLAY_WIDGET_VPOSITION));
        if (pref4 != null) {
            pref4.setUpdatesContinuously(true);
            pref4.setOnPreferenceChangeListener(new OverlayPrefsChangeListener(this, activity, 2));
        }

        SeekBarPreference pref5 = (SeekBarPreference)root.findPreference(getString(R.string.PREFSKEY_OVERLAY_WIDGET_SPACE));
        if (pref5 != null) {
            pref5.setUpdatesContinuously(true);
            pref5.setOnPreferenceChangeListener(new OverlayPrefsChangeListener(this, activity, 3));
        }

        SeekBarPreference pref5a = (SeekBarPreference)root.findPreference(getString(R.string.PREFSKEY_OVERLAY_WIDGET_VERTICAL_SPACE));
        if (pref5a != null) {
            pref5a.setUpdatesContinuously(true);
            pref5a.setOnPreferenceChangeListener(new OverlayPrefsChangeListener(this, activity, 4));
        }

        bindWidgetPref(activity, root, R.string.PREFSKEY_OVERLAY_WIDGET_TOP_LEFT, lib3c.widgets.R.string.prefs_widget_top_left_default);
        bindWidgetPref(activity, root, R.string.PREFSKEY_OVERLAY_WIDGET_TOP_CENTER, 0);
        bindWidgetPref(activity, root, R.string.PREFSKEY_OVERLAY_WIDGET_TOP_RIGHT, 0);
        bindWidgetPref(activity, root, R.string.PREFSKEY_OVERLAY_WIDGET_BOTTOM_LEFT, 0);
        bindWidgetPref(activity, root, R.string.PREFSKEY_OVERLAY_WIDGET_BOTTOM_CENTER, 0);
        bindWidgetPref(activity, root, R.string.PREFSKEY_OVERLAY_WIDGET_BOTTOM_RIGHT, 0);
        bindWidgetPref(activity, root, R.string.PREFSKEY_OVERLAY_WIDGET_LINE2_LEFT, 0);
        bindWidgetPref(activity, root, R.string.PREFSKEY_OVERLAY_WIDGET_LINE2_CENTER, 0);
        bindWidgetPref(activity, root, R.string.PREFSKEY_OVERLAY_WIDGET_LINE2_RIGHT, 0);
        bindWidgetPref(activity, root, R.string.PREFSKEY_OVERLAY_WIDGET_LINE3_LEFT, 0);
        bindWidgetPref(activity, root, R.string.PREFSKEY_OVERLAY_WIDGET_LINE3_CENTER, 0);
        bindWidgetPref(activity, root, R.string.PREFSKEY_OVERLAY_WIDGET_LINE3_RIGHT, 0);

        // The stored font size is converted to a String because ListPreference values are strings.
        // If the stored size is not among the entry values, no entry shows as selected.
        ListPreference pref8a = (ListPreference)root.findPreference(getString(R.string.PREFSKEY_OVERLAY_WIDGET_FONT_SIZE));
        if (pref8a != null) {
            pref8a.setValue(String.valueOf(WidgetHelper.getFontSize(activity)));
            pref8a.setOnPreferenceChangeListener(new OverlayPrefsChangeListener(this, activity, 5));
        }
    }

    /**
     * Reads the data id stored under key, falling back to defaultValue, and shows its name as the
     * summary. The click listener receives the same preference, key and default.
     */
    public final void bindWidgetPref(lib3c_ui_settings activity, PreferenceScreen root, @StringRes int key, @StringRes int defaultValue) {
        Preference pref = root.findPreference(getResources().getText((key)));
        if (pref != null) {
            int data = WidgetHelper.getWidgetData(activity, key, defaultValue);
            pref.setSummary(lib3c_widgets.getWidgetName(activity, data));
            pref.setOnPreferenceClickListener(new WidgetPreferenceListener(this, activity, pref, key, defaultValue));
        }
    }

    @Override
    public final String getHelpURL() {
        return "https://docs.example/wp/?page_id=316";
    }

    public static final int zero = 0;

    /**
     * Works from any thread because the Handler is bound to the main looper. WidgetUpdateRunnable
     * runs 250 ms later with the given context.
     */
    public static void postDelayedRefresh(Context context) {
        // Post a delayed update on the main thread
        new Handler(Looper.getMainLooper()).postDelayed(new WidgetUpdateRunnable(context, 1), 250);
    }
}
