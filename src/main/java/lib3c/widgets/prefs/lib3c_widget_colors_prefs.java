/*
 * Builds the color settings screen for one home-screen widget, picked by the inherited widget_id,
 * and tints each color entry's summary with that entry's current color. onCreatePreferences loads
 * the XML and restores stored values through the host lib3c_ui_settings activity. It then drops
 * entries the widget's layout cannot show and gives each remaining entry a ColorPickerCallback
 * wrapped in a PrefClickDispatcher. The private open*ColorPicker methods show a ColorPickerDialog
 * seeded with the stored color. The private save*Color methods store a chosen color, retint the
 * summary and refresh the preview. The static show* and apply* methods pass those private calls
 * through for code that holds a fragment reference; onCreateView adds a live preview above the
 * list, and onPause saves the widget preferences.
 */
package lib3c.widgets.prefs;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import app.core.IntResultCallback;
import app.core.ColorPickerDialog;
import app.core.ColorPickerCallback;
import app.core.PrefClickDispatcher;

import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.widgets.R;
import lib3c.widgets.lib3c_widgets;

/**
 * An {@link PreferenceFragmentCompat} subclass.
 */
public class lib3c_widget_colors_prefs extends lib3c_widget_base_prefs {
    // Instance members
    lib3c_widgets_preview wp;
    /**
     * Host activity, assigned in onCreatePreferences; every read, write, restore and dialog goes
     * through it. It stays null when there is no activity, and onDestroyView relies on that to
     * skip removing the preview.
     */
    lib3c_ui_settings setting;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * per-widget data comes from the base class's widget_id instead of constructor arguments.
     */
    public lib3c_widget_colors_prefs() {
        // Required empty public constructor
    }

    /**
     * Fixed order: load the XML, look up the widget's provider info, restore the stored values,
     * prune entries by layout, then set summaries and click handlers on whatever entries are still
     * found.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // get values
        setting = (lib3c_ui_settings) getActivity();
        // With no host activity nothing can be read or stored, so the screen is left without
        // preferences.
        if (setting == null)
            return;

        // Load settings from resource
        setPreferencesFromResource(R.xml.at_hcs_widget_appearance_colors, rootKey);

        // get widget info
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(setting.getApplicationContext()).getAppWidgetInfo(widget_id);

        // AppWidgetManager returns null info for an id that is not bound to a widget; in that case
        // the loaded entries keep their XML defaults, with no tinted summaries and no click
        // handlers.
        PreferenceGroup root = getPreferenceScreen();
        if (root == null || info == null || setting == null)
            return;

        // restore settings
        setting.restorePreference(R.string.PREFSKEY_WIDGET_GRAPH_COLOR);
        setting.restorePreference(R.string.PREFSKEY_WIDGET_GRAPH2_COLOR);
        setting.restorePreference(R.string.PREFSKEY_WIDGET_EST_AVG_COLOR);
        setting.restorePreference(R.string.PREFSKEY_WIDGET_EST_RT_COLOR);
        setting.restorePreference(R.string.PREFSKEY_WIDGET_EST_CUR_COLOR);
        setting.restorePreference(R.string.PREFSKEY_WIDGET_CHARGE_COLOR);
        setting.restorePreference(R.string.PREFSKEY_WIDGET_DISCHARGE_COLOR);

        // remove graph and text color preferences for layouts without them
        Preference pref_graph_color = root.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_GRAPH_COLOR));
        // Both graph entries are looked up before pruning because removePreference takes the
        // Preference object as well as its key.
        Preference pref_graph2_color = root.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_GRAPH2_COLOR));
        // Layouts are matched by resource id. The two s3 layouts and at_widget_single_1x1 lose
        // both graph colors, and single 1x1 also loses the text color just below, so a 1x1 single
        // widget keeps neither graph nor text color entries.
        if (info.initialLayout == R.layout.pmw_widget_1x1_s3 || info.initialLayout == R.layout.pmw_widget_2x1_ds_s3 || info.initialLayout == R.layout.at_widget_single_1x1) {
            setting.removePreference(root, R.string.PREFSKEY_WIDGET_GRAPH_COLOR, pref_graph_color);
            setting.removePreference(root, R.string.PREFSKEY_WIDGET_GRAPH2_COLOR, pref_graph2_color);
        }
        if (info.initialLayout == R.layout.at_widget_single_1x1)
            setting.removePreference(root, R.string.PREFSKEY_WIDGET_TEXT_COLOR, null);

        // remove estimate color preferences
        setting.removePreference(root, R.string.PREFSKEY_WIDGET_EST_AVG_COLOR, null);
        setting.removePreference(root, R.string.PREFSKEY_WIDGET_EST_RT_COLOR, null);
        setting.removePreference(root, R.string.PREFSKEY_WIDGET_EST_CUR_COLOR, null);

        // configure the preferences
        // Est RT mark text color
        Preference pref_est_rt_color = root.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_EST_RT_COLOR));
        // Each color block below follows the same pattern. A null lookup means the entry is not on
        // the screen and is skipped. Otherwise the summary is tinted with the widget's stored
        // color and a click listener is attached that leads to the color picker.
        if (pref_est_rt_color != null) {
            // display the summary
            SpannableString ss = new SpannableString(getResources().getString(R.string.prefs_widget_est_rt_color_summary));
            // The span runs from 0 to the string's length, so the whole summary takes the color;
            // the getter reads the value stored for this widget_id through the host activity.
            ss.setSpan(new ForegroundColorSpan(lib3c_widgets.getWidgetEstRTColor(setting, widget_id)), 0, ss.length(), 0);
            pref_est_rt_color.setSummary(ss);
            // make clickable and open dialog on click
            ColorPickerCallback clickCallback = new ColorPickerCallback(this, pref_est_rt_color, 0);
            pref_est_rt_color.setOnPreferenceClickListener(new PrefClickDispatcher(this, clickCallback, 3));
        }

        // Est CUR mark text color
        Preference pref_est_cur_color = root.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_EST_CUR_COLOR));
        // Same pattern for the current-estimate mark; only the getter, the summary string and the
        // callback arguments differ.
        if (pref_est_cur_color != null) {
            // display the summary
            SpannableString ss = new SpannableString(getResources().getString(R.string.prefs_widget_est_cur_color_summary));
            ss.setSpan(new ForegroundColorSpan(lib3c_widgets.getWidgetEstCurColor(setting, widget_id)), 0, ss.length(), 0);
            pref_est_cur_color.setSummary(ss);
            // make clickable and open dialog on click
            ColorPickerCallback clickCallback = new ColorPickerCallback(this, pref_est_cur_color, 4);
            pref_est_cur_color.setOnPreferenceClickListener(new PrefClickDispatcher(this, clickCallback, 4));
        }

        // Est AVG mark text color
        Preference pref_est_avg_color = root.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_EST_AVG_COLOR));
        // Same pattern for the average-estimate mark color.
        if (pref_est_avg_color != null) {
            // display the summary
            SpannableString ss = new SpannableString(getResources().getString(R.string.prefs_widget_est_avg_color_summary));
            ss.setSpan(new ForegroundColorSpan(lib3c_widgets.getWidgetEstAvgColor(setting, widget_id)), 0, ss.length(), 0);
            pref_est_avg_color.setSummary(ss);
            // make clickable and open dialog on click
            ColorPickerCallback clickCallback = new ColorPickerCallback(this, pref_est_avg_color, 5);
            pref_est_avg_color.setOnPreferenceClickListener(new PrefClickDispatcher(this, clickCallback, 5));
        }

        // Text color
        Preference pref_text_color = root.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_TEXT_COLOR));
        // Text color entry; after pruning, this lookup returns null on the at_widget_single_1x1
        // layout.
        if (pref_text_color != null) {
            // display the summary
            SpannableString ss = new SpannableString(getResources().getString(R.string.prefs_widget_text_color_summary));
            ss.setSpan(new ForegroundColorSpan(lib3c_widgets.getWidgetTextColor(setting, widget_id)), 0, ss.length(), 0);
            pref_text_color.setSummary(ss);
            // make clickable and open dialog on click
            ColorPickerCallback clickCallback = new ColorPickerCallback(this, pref_text_color, 6);
            pref_text_color.setOnPreferenceClickListener(new PrefClickDispatcher(this, clickCallback, 6));
        }

        // Charge text color
        Preference pref_charge_color = root.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_CHARGE_COLOR));
        // Charge color entry; it is restored and never pruned, so it is configured whenever the
        // XML defines it.
        if (pref_charge_color != null) {
            // display the summary
            SpannableString ss = new SpannableString(getResources().getString(R.string.prefs_widget_charge_color_summary));
            ss.setSpan(new ForegroundColorSpan(lib3c_widgets.getWidgetChargeColor(setting, widget_id)), 0, ss.length(), 0);
            pref_charge_color.setSummary(ss);
            // make clickable and open dialog on click
            ColorPickerCallback clickCallback = new ColorPickerCallback(this, pref_charge_color, 7);
            pref_charge_color.setOnPreferenceClickListener(new PrefClickDispatcher(this, clickCallback, 7));
        }

        // Discharge text color
        Preference pref_discharge_color = root.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_DISCHARGE_COLOR));
        // Discharge color entry, handled exactly like the charge entry.
        if (pref_discharge_color != null) {
            // display the summary
            SpannableString ss = new SpannableString(getResources().getString(R.string.prefs_widget_discharge_color_summary));
            ss.setSpan(new ForegroundColorSpan(lib3c_widgets.getWidgetDischargeColor(setting, widget_id)), 0, ss.length(), 0);
            pref_discharge_color.setSummary(ss);
            // make clickable and open dialog on click
            ColorPickerCallback clickCallback = new ColorPickerCallback(this, pref_discharge_color, 1);
            pref_discharge_color.setOnPreferenceClickListener(new PrefClickDispatcher(this, clickCallback, 0));
        }

        // Graph line color
        if (pref_graph_color != null) {
            // display the summary
            int color = lib3c_widgets.getWidgetGraphColor(setting, widget_id);
            // A stored graph color of 0 would tint the summary fully transparent, so it is shown
            // as -1, which is opaque white (Color.WHITE). For example, a stored 0 displays as
            // white text, while a stored 0xFFFF0000 displays as red.
            if (color == 0)
                color = -1;
            SpannableString ss = new SpannableString(getResources().getString(R.string.prefs_widget_graph_color_summary));
            ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
            pref_graph_color.setSummary(ss);
            // make clickable and open dialog on click
            ColorPickerCallback clickCallback = new ColorPickerCallback(this, pref_graph_color, 2);
            pref_graph_color.setOnPreferenceClickListener(new PrefClickDispatcher(this, clickCallback, 1));
        }

        // Second graph line color
        if (pref_graph2_color != null) {
            // display the summary
            int color = lib3c_widgets.getWidgetGraph2Color(setting, widget_id);
            // Same 0-to-white substitution for the second graph line, matching what
            // saveGraph2Color and openGraph2ColorPicker do.
            if (color == 0)
                color = -1;
            SpannableString ss = new SpannableString(getResources().getString(R.string.prefs_widget_graph2_color_summary));
            ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
            pref_graph2_color.setSummary(ss);
            // make clickable and open dialog on click
            ColorPickerCallback clickCallback = new ColorPickerCallback(this, pref_graph2_color, 3);
            pref_graph2_color.setOnPreferenceClickListener(new PrefClickDispatcher(this, clickCallback, 2));
        }
    }

    /**
     * Returns the fixed help page address for this screen to the base class.
     */
    @Override
    public String getHelpURL() {
        return "https://widgets-help.example/wp/?page_id=323";
    }

    /**
     * The preview header is added only when the view built by the superclass is a LinearLayout.
     * Otherwise wp stays null and no preview is registered.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        if (root instanceof LinearLayout) {
            // Inflating with container but attachToRoot false gives the header layout params from
            // the container without attaching it. It is added by hand at index 0 so it sits above
            // the preference list.
            ViewGroup prev = (ViewGroup) inflater.inflate(R.layout.at_widget_preview_preference, container, false);
            ((LinearLayout)root).addView(prev, 0);

            // The lookup runs on root after the header has been added, so it finds the preview
            // view inside the header.
            wp = root.findViewById(R.id.widget_preview);
            // handles widget preview loading and lifecycle
            addWidgetPreview(wp);
        }

        return root;
    }

    /**
     * The preview is removed only when setting is non-null, that is, when onCreatePreferences
     * found a host activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (setting != null) {
            // handles widget preview loading and lifecycle
            removeWidgetPreview(wp);
        }
    }

    /**
     * Saves on every pause, so color changes are written whenever the user leaves or covers the
     * screen, before the superclass pause runs.
     */
    @Override
    public void onPause() {

        saveWidgetPreferences();
        super.onPause();
    }

    /**
     * Stores the chosen real-time-estimate color, then retints the summary with it. Storing comes
     * first, so a preview refresh that reads stored settings sees the new value.
     */
    private void saveEstRtColor(Preference pref, int color) {
        lib3c_widgets.setWidgetEstRTColor(setting, widget_id, color);
        // display the summary
        SpannableString ss = new SpannableString(getResources().getString(R.string.prefs_widget_est_rt_color_summary));
        ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
        pref.setSummary(ss);
        // force update of the preview image
        refreshWidgetPreview();
    }

    /**
     * Seeds the dialog with the stored color and hands it the callback that will receive the
     * chosen int. It always returns true.
     */
    private boolean openEstRtColorPicker(IntResultCallback callback, Preference pref) {
        // open the color picker with the current color
        ColorPickerDialog dialog = new ColorPickerDialog(setting, callback, lib3c_widgets.getWidgetEstRTColor(setting, widget_id));
        dialog.show();
        return true;
    }

    /**
     * Stores the charge color, retints its summary with the raw value and refreshes the preview.
     */
    private void saveChargeColor(Preference pref, int color) {
        lib3c_widgets.setWidgetChargeColor(setting, widget_id, color);
        // display the summary
        SpannableString ss = new SpannableString(getResources().getString(R.string.prefs_widget_charge_color_summary));
        ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
        pref.setSummary(ss);
        // force update of the preview image
        refreshWidgetPreview();
    }

    /**
     * Opens the picker at the stored charge color; returns true unconditionally.
     */
    private boolean openChargeColorPicker(IntResultCallback callback, Preference pref) {
        // open the color picker with the current color
        ColorPickerDialog dialog = new ColorPickerDialog(setting, callback, lib3c_widgets.getWidgetChargeColor(setting, widget_id));
        dialog.show();
        return true;
    }

    /**
     * Stores the discharge color, retints its summary and refreshes the preview, in the same order
     * as the other save methods.
     */
    private void saveDischargeColor(Preference pref, int color) {
        lib3c_widgets.setWidgetDischargeColor(setting, widget_id, color);
        // display the summary
        SpannableString ss = new SpannableString(getResources().getString(R.string.prefs_widget_discharge_color_summary));
        ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
        pref.setSummary(ss);
        // force update of the preview image
        refreshWidgetPreview();
    }

    /**
     * Opens the picker at the stored discharge color; returns true unconditionally.
     */
    private boolean openDischargeColorPicker(IntResultCallback callback, Preference pref) {
        // open the color picker with the current color
        ColorPickerDialog dialog = new ColorPickerDialog(setting, callback, lib3c_widgets.getWidgetDischargeColor(setting, widget_id));
        dialog.show();
        return true;
    }

    /**
     * Stores the current-estimate color and updates its summary and the preview.
     */
    private void saveEstCurColor(Preference pref, int color) {
        lib3c_widgets.setWidgetEstCurColor(setting, widget_id, color);
        // display the summary
        SpannableString ss = new SpannableString(getResources().getString(R.string.prefs_widget_est_cur_color_summary));
        ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
        pref.setSummary(ss);
        // force update of the preview image
        refreshWidgetPreview();
    }

    /**
     * Opens the picker at the stored current-estimate color; returns true unconditionally.
     */
    private boolean openEstCurColorPicker(IntResultCallback callback, Preference pref) {
        // open the color picker with the current color
        ColorPickerDialog dialog = new ColorPickerDialog(setting, callback, lib3c_widgets.getWidgetEstCurColor(setting, widget_id));
        dialog.show();
        return true;
    }

    /**
     * Stores the average-estimate color and updates its summary and the preview.
     */
    private void saveEstAvgColor(Preference pref, int color) {
        lib3c_widgets.setWidgetEstAvgColor(setting, widget_id, color);
        // display the summary
        SpannableString ss = new SpannableString(getResources().getString(R.string.prefs_widget_est_avg_color_summary));
        ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
        pref.setSummary(ss);
        // force update of the preview image
        refreshWidgetPreview();
    }

    /**
     * Opens the picker at the stored average-estimate color; returns true unconditionally.
     */
    private boolean openEstAvgColorPicker(IntResultCallback callback, Preference pref) {
        // open the color picker with the current color
        ColorPickerDialog dialog = new ColorPickerDialog(setting, callback, lib3c_widgets.getWidgetEstAvgColor(setting, widget_id));
        dialog.show();
        return true;
    }

    /**
     * Stores the text color and updates its summary and the preview; no 0 substitution is applied,
     * unlike the graph colors.
     */
    private void saveTextColor(Preference pref, int color) {
        lib3c_widgets.setWidgetTextColor(setting, widget_id, color);
        // display the summary
        SpannableString ss = new SpannableString(getResources().getString(R.string.prefs_widget_text_color_summary));
        ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
        pref.setSummary(ss);
        // force update of the preview image
        refreshWidgetPreview();
    }

    /**
     * Opens the picker at the stored text color; returns true unconditionally.
     */
    private boolean openTextColorPicker(IntResultCallback callback, Preference pref) {
        // open the color picker with the current color
        ColorPickerDialog dialog = new ColorPickerDialog(setting, callback, lib3c_widgets.getWidgetTextColor(setting, widget_id));
        dialog.show();
        return true;
    }

    /**
     * The raw value, including 0, is stored unchanged; only the displayed summary swaps 0 for
     * white.
     */
    private void saveGraph2Color(Preference pref, int color) {
        lib3c_widgets.setWidgetGraph2Color(setting, widget_id, color);
        // display the summary
        SpannableString ss = new SpannableString(getResources().getString(R.string.prefs_widget_graph2_color_summary));
        // With color 0 the summary shows white, not invisible text, matching the display set up in
        // onCreatePreferences.
        ss.setSpan(new ForegroundColorSpan(color == 0 ? Color.WHITE : color), 0, ss.length(), 0);
        pref.setSummary(ss);
        // force update of the preview image
        refreshWidgetPreview();
    }

    /**
     * Like the other pickers, but with the 0 handling that the graph colors share.
     */
    private boolean openGraph2ColorPicker(IntResultCallback callback, Preference pref) {
        // open the color picker with the current color
        int color = lib3c_widgets.getWidgetGraph2Color(setting, widget_id);
        // A stored 0 seeds the dialog with white instead of transparent black. For example, stored
        // 0 opens at 0xFFFFFFFF, and a stored green opens at that green.
        ColorPickerDialog dialog = new ColorPickerDialog(setting, callback, color == 0 ? Color.WHITE : color);
        dialog.show();
        // Called after show, it gives the dialog the text_dual label and the value 0. That is the
        // same 0 that the save and display code for this entry render as white.
        dialog.setMiddleColor(R.string.text_dual, 0);
        return true;
    }

    /**
     * Stores the first graph color; a value of 0 is kept as 0 in storage and drawn white only in
     * the summary.
     */
    private void saveGraphColor(Preference pref, int color) {
        lib3c_widgets.setWidgetGraphColor(setting, widget_id, color);
        // display the summary
        SpannableString ss = new SpannableString(getResources().getString(R.string.prefs_widget_graph_color_summary));
        // Same 0-to-white swap as the second graph color.
        ss.setSpan(new ForegroundColorSpan(color == 0 ? Color.WHITE : color), 0, ss.length(), 0);
        pref.setSummary(ss);
        // force update of the preview image
        refreshWidgetPreview();
    }

    /**
     * Mirrors openGraph2ColorPicker for the first graph line, including seeding 0 as white.
     */
    private boolean openGraphColorPicker(IntResultCallback callback, Preference pref) {
        // open the color picker with the current color
        int color = lib3c_widgets.getWidgetGraphColor(setting, widget_id);
        ColorPickerDialog dialog = new ColorPickerDialog(setting, callback, color == 0 ? Color.WHITE : color);
        dialog.show();
        // Also gives this dialog the text_dual label with value 0 after showing it, as for the
        // second graph line.
        dialog.setMiddleColor(R.string.text_dual, 0);
        return true;
    }

    /**
     * Each static apply* method forwards to the matching private save method on the given
     * fragment, and each static show* method forwards to the matching private open method. This
     * lets code outside the class, holding only a fragment reference, trigger them.
     */
    public static void applyTextColor(lib3c_widget_colors_prefs self, Preference first, int color) {
        self.saveTextColor(first, color);
    }

    public static void applyEstAvgColor(lib3c_widget_colors_prefs self, Preference first, int color) {
        self.saveEstAvgColor(first, color);
    }

    /**
     * Returns whatever the private open method returns, which is always true.
     */
    public static boolean showEstAvgColorPicker(lib3c_widget_colors_prefs self, IntResultCallback callback, Preference first) {
        return self.openEstAvgColorPicker(callback, first);
    }

    public static void applyChargeColor(lib3c_widget_colors_prefs self, Preference first, int color) {
        self.saveChargeColor(first, color);
    }

    public static boolean showEstCurColorPicker(lib3c_widget_colors_prefs self, IntResultCallback callback, Preference first) {
        return self.openEstCurColorPicker(callback, first);
    }

    public static boolean showChargeColorPicker(lib3c_widget_colors_prefs self, IntResultCallback callback, Preference first) {
        return self.openChargeColorPicker(callback, first);
    }

    /**
     * Forwards a chosen real-time-estimate color to saveEstRtColor.
     */
    public static void applyEstRtColor(lib3c_widget_colors_prefs self, Preference first, int color) {
        self.saveEstRtColor(first, color);
    }

    public static boolean showEstRtColorPicker(lib3c_widget_colors_prefs self, IntResultCallback callback, Preference first) {
        return self.openEstRtColorPicker(callback, first);
    }

    public static boolean showTextColorPicker(lib3c_widget_colors_prefs self, IntResultCallback callback, Preference first) {
        return self.openTextColorPicker(callback, first);
    }

    /**
     * Forwards a chosen discharge color to saveDischargeColor.
     */
    public static void applyDischargeColor(lib3c_widget_colors_prefs self, Preference first, int color) {
        self.saveDischargeColor(first, color);
    }

    public static void applyEstCurColor(lib3c_widget_colors_prefs self, Preference first, int color) {
        self.saveEstCurColor(first, color);
    }

    public static boolean showDischargeColorPicker(lib3c_widget_colors_prefs self, IntResultCallback callback, Preference first) {
        return self.openDischargeColorPicker(callback, first);
    }

    /**
     * Forwards to saveGraphColor, which keeps a chosen 0 as stored but shows it white.
     */
    public static void applyGraphColor(lib3c_widget_colors_prefs self, Preference first, int color) {
        self.saveGraphColor(first, color);
    }

    /**
     * Forwards to saveGraph2Color, with the same handling of 0.
     */
    public static void applyGraph2Color(lib3c_widget_colors_prefs self, Preference first, int color) {
        self.saveGraph2Color(first, color);
    }

    public static boolean showGraphColorPicker(lib3c_widget_colors_prefs self, IntResultCallback callback, Preference first) {
        return self.openGraphColorPicker(callback, first);
    }

    /**
     * Forwards to openGraph2ColorPicker, which also sets the text_dual choice after showing the
     * dialog.
     */
    public static boolean showGraph2ColorPicker(lib3c_widget_colors_prefs self, IntResultCallback callback, Preference first) {
        return self.openGraph2ColorPicker(callback, first);
    }
}
