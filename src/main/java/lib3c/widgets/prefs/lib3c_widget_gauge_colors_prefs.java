/*
 * Edits the colour bands of a single gauge widget: one main graph colour plus up to five colour
 * entries, each paired with a percent threshold. onCreatePreferences paints the current graph
 * colour into its summary, wires its picker, then calls updateAvailableColors, which shows or
 * hides the five band categories and attaches colour and percent listeners. Every edit writes
 * straight to lib3c_widgets for the inherited widget_id, recolours the affected title or summary,
 * and refreshes the preview that onCreateView adds above the list. onPause saves the widget
 * preferences, and the public static on* methods forward to the private instance methods.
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
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import app.core.ColorPickerDialog;
import app.core.PermissionListener;
import app.core.ResultCallback;
import app.core.IntResultCallback;
import app.core.ThemeChangeListener;
import app.core.DateFormats;

import ccc71.nm.R;

import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.ui.settings.prefs.lib3c_seek_bar_preference;
import lib3c.widgets.lib3c_widgets;

public class lib3c_widget_gauge_colors_prefs extends lib3c_widget_base_prefs {
    /**
     * Owning settings activity, set in onCreatePreferences; it is the context for every
     * lib3c_widgets read and write and for the colour dialogs.
     */
    lib3c_ui_settings setting;
    /**
     * Preview view found in onCreateView; it stays null when the root view is not a LinearLayout.
     */
    lib3c_widgets_preview widgetPreview;

    public static boolean onGraphColorClick(lib3c_widget_gauge_colors_prefs prefs, IntResultCallback callback, Preference preference) { return prefs.showGraphColorPicker(callback, preference); }
    public static boolean onSingleColorClick(lib3c_widget_gauge_colors_prefs prefs, IntResultCallback callback, int i, Preference preference) { return prefs.showSingleColorPicker(callback, i, preference); }

    public static void onSingleColorSet(lib3c_widget_gauge_colors_prefs prefs, int i, Preference colors, int newValue) { prefs.applySingleColor(i, colors, newValue); }
    public static void onGraphColorSet(lib3c_widget_gauge_colors_prefs prefs, Preference color, PreferenceScreen ps, int value) { prefs.applyGraphColor(color, ps, value); }
    public static boolean onPercentSeek(lib3c_widget_gauge_colors_prefs prefs, int i, lib3c_seek_bar_preference percent, PreferenceScreen ps, Preference color, Object newValue) { return prefs.applyPercentSeek(i, percent, ps, color, newValue); }

    /**
     * The raw value is stored first, and only the display copy is swapped. Color.TRANSPARENT is 0,
     * the value of the picker's automatic choice, and would make the summary text invisible, so it
     * is drawn in opaque grey instead. Band visibility depends on whether the graph colour is
     * transparent, hence the call to updateAvailableColors.
     */
    private void applyGraphColor(Preference graphColorPreference, PreferenceScreen ps, int value) {
        lib3c_widgets.setWidgetGraphColor(setting, widget_id, value);
        if (value == Color.TRANSPARENT) value = 0xff808080;

        SpannableString summary = new SpannableString(graphColorPreference.getSummary());
        summary.setSpan(new ForegroundColorSpan(value), 0, summary.length(), 0);
        graphColorPreference.setSummary(summary);

        updateAvailableColors(ps);
        refreshWidgetPreview();
    }

    private boolean showGraphColorPicker(IntResultCallback callback, Preference preference) {
        // The dialog opens at the stored graph colour; setMiddleColor is called after show() and
        // offers an automatic option whose value is 0.
        ColorPickerDialog picker = new ColorPickerDialog(setting, callback, lib3c_widgets.getWidgetGraphColor(setting, widget_id));
        picker.show();
        picker.setMiddleColor(R.string.automatic, 0);
        return true;
    }

    /**
     * Follows the same store-then-grey-for-display rule as applyGraphColor but colours the title
     * instead, and band visibility is not recomputed because it depends only on the percents and
     * the graph colour.
     */
    private void applySingleColor(int i, Preference colors, int value) {
        lib3c_widgets.setSingleColor(setting, widget_id, i, value);
        if (value == Color.TRANSPARENT) value = 0xff808080;

        SpannableString title = new SpannableString(colors.getTitle());
        title.setSpan(new ForegroundColorSpan(value), 0, title.length(), 0);
        colors.setTitle(title);

        refreshWidgetPreview();
    }

    private boolean showSingleColorPicker(IntResultCallback callback, int i, Preference preference) {
        ColorPickerDialog picker = new ColorPickerDialog(setting, callback, lib3c_widgets.getSingleColor(setting, widget_id, i));
        picker.show();
        picker.setMiddleColor(R.string.automatic, 0);
        return true;
    }

    /**
     * Thresholds must not rise with the index: percent i stays at or above percent i+1 and at or
     * below percent i-1. A value breaking either bound is replaced by that neighbour's value,
     * which is stored and shown, and false is returned so the preference does not keep the
     * rejected value. For example, with band 2 at 40, moving band 1 to 30 stores 40 for band 1.
     * The neighbour reads for index 5 and index -1 are discarded by the index guards.
     */
    private boolean applyPercentSeek(int i, lib3c_seek_bar_preference percent, PreferenceScreen ps, Preference colors, Object newValue) {
        int newval = (Integer) newValue;
        int mx = lib3c_widgets.getSinglePercent(setting, widget_id, i+1);
        if (i < 4 && newval < mx) {
            lib3c_widgets.setSinglePercent(setting, widget_id, i, mx);
            percent.setTitle(getString(lib3c.widgets.R.string.widget_gauge_percent)+" "+ DateFormats.formatPercent(mx));
            percent.setValue(mx);
            return false;
        }
        mx = lib3c_widgets.getSinglePercent(setting, widget_id, i-1);
        if (i > 0 && newval > mx) {
            lib3c_widgets.setSinglePercent(setting, widget_id, i, mx);
            percent.setTitle(getString(lib3c.widgets.R.string.widget_gauge_percent)+" "+ DateFormats.formatPercent(mx));
            percent.setValue(mx);
            return false;
        }
        // A value within bounds is stored as given; a change to or from zero can alter how many
        // bands are visible, so availability is recomputed.
        lib3c_widgets.setSinglePercent(setting, widget_id, i, newval);
        percent.setTitle(getString(lib3c.widgets.R.string.widget_gauge_percent)+" "+ DateFormats.formatPercent(newval));

        updateAvailableColors(ps);
        refreshWidgetPreview();
        return true;
    }

    /**
     * Shows band categories up to one past the last non-zero threshold, and hides all of them when
     * the graph colour is transparent. With a non-transparent graph colour and percents 80, 50, 0,
     * 0, 0, maxValue becomes 1 and then 2, so bands 1 to 3 show and bands 4 and 5 are hidden. Keys
     * use 1-based suffixes, so index i maps to color_percent_(i+1).
     */
    private void updateAvailableColors(PreferenceScreen ps) {
        int maxValue = 0;
        int mainColor = lib3c_widgets.getWidgetGraphColor(setting, widget_id);
        // -1 makes every index greater than maxValue, hiding all five bands.
        if (mainColor == Color.TRANSPARENT) maxValue = -1;

        for (int i = 0; i < 5; i++) {
            int percentValue = lib3c_widgets.getSinglePercent(setting, widget_id, i);
            int color = lib3c_widgets.getSingleColor(setting, widget_id, i);
            if (percentValue != 0 && maxValue <= i) {
                if (mainColor != Color.TRANSPARENT) maxValue = i+1;
            }
            if (i > maxValue) {
                PreferenceCategory category = ps.findPreference("color_percent_"+(i+1));
                if (category != null) category.setVisible(false);
                // Hidden bands get no title or listener setup.
                continue;
            } else {
                PreferenceCategory category = ps.findPreference("color_percent_"+(i+1));
                if (category != null) category.setVisible(true);
            }
            Preference colors = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_SINGLE_COLORS)+String.valueOf(i+1));
            lib3c_seek_bar_preference percent = (lib3c_seek_bar_preference)ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_SINGLE_PERCENT_COLORS)+String.valueOf(i+1));

            // Display current color for single colors
            if (colors != null) {
                SpannableString title = new SpannableString(colors.getTitle());
                if (color == Color.TRANSPARENT) color = 0xff808080;
                title.setSpan(new ForegroundColorSpan(color), 0, title.length(), 0);
                colors.setTitle(title);

                // Receives the picked color
                PermissionListener callback = new PermissionListener(this, i, colors);

                // Click listener opening the color picker
                PermissionListener click = new PermissionListener(this, callback, i, 4);
                colors.setOnPreferenceClickListener(click);
            }

            // Display current percent for percents
            if (percent != null) {
                percent.setTitle(getString(lib3c.widgets.R.string.widget_gauge_percent)+" "+ DateFormats.formatPercent(percentValue));
                // The anonymous listener needs an effectively final copy of the loop index.
                final int index = i;
                percent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Clamps the bar live during a drag with the same ordering rule as
                        // applyPercentSeek; it only moves the bar and relabels it, writing nothing
                        // to the widget settings.
                        int mx = lib3c_widgets.getSinglePercent(setting, widget_id, index+1);
                        if (index < 4 && progress < mx) {
                            seekBar.setProgress(mx);
                            progress = mx;
                        }
                        mx = lib3c_widgets.getSinglePercent(setting, widget_id, index-1);
                        if (index > 0 && progress > mx) {
                            seekBar.setProgress(mx);
                            progress = mx;
                        }
                        percent.setInternalTitle(getString(lib3c.widgets.R.string.widget_gauge_percent)+" "+ DateFormats.formatPercent(progress));

                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                // Each call replaces the listeners set by the previous call, so recomputing
                // availability after every edit does not stack them.
                percent.setOnPreferenceChangeListener(new ThemeChangeListener(this, i, percent, ps));
            }
        }
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Create the preference screen
        setting = (lib3c_ui_settings) getActivity();

        // Without an activity there is no context for the widget settings, so nothing is inflated.
        if (setting == null) return;

        setPreferencesFromResource(lib3c.widgets.R.xml.at_hcs_widget_single_gauge_colors, rootKey);

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(setting.getApplicationContext());
        // getAppWidgetInfo returns null when widget_id is not a bound widget; the screen then
        // stays inflated but gets no colours or listeners.
        AppWidgetProviderInfo appWidgetInfo = widgetManager.getAppWidgetInfo(widget_id);

        PreferenceScreen ps = getPreferenceScreen();
        if (ps == null || appWidgetInfo == null || setting == null) return;

        // graph color
        Preference color = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_WIDGET_GRAPH_COLOR));
        if (color != null) {
            // Display current graph color
            SpannableString summary = new SpannableString(color.getSummary());
            int mainColor = lib3c_widgets.getWidgetGraphColor(setting, widget_id);
            if (mainColor == Color.TRANSPARENT) mainColor = 0xff808080;
            summary.setSpan(new ForegroundColorSpan(mainColor), 0, summary.length(), 0);
            color.setSummary(summary);

            // On color picked, set summary, update other colors
            app.core.PreferenceActionListener callback = new app.core.PreferenceActionListener(this, color, ps, 16);

            // The graph colour click goes through a dispatcher holding this fragment and the
            // callback built above.
            PreferenceDispatcher listener = new PreferenceDispatcher(5, this, callback);
            color.setOnPreferenceClickListener(listener);
        }

        // update available colors for each one
        updateAvailableColors(ps);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The preview is inserted at index 0 of the root LinearLayout so it sits above the list;
        // container is passed only for layout parameters, since attachToRoot is false.
        if (view instanceof LinearLayout) {
            // add this before the list_view
            ViewGroup preview = (ViewGroup)inflater.inflate(lib3c.widgets.R.layout.at_widget_preview_preference, container, false);
            ((LinearLayout)view).addView(preview,0);
            widgetPreview = view.findViewById(lib3c.widgets.R.id.widget_preview);
            addWidgetPreview(widgetPreview);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The preview is detached only when setting was assigned in onCreatePreferences.
        if (setting != null) removeWidgetPreview(widgetPreview);
    }

    @Override
    public void onPause() {
        // Widget preferences are saved before the superclass pause runs.
        saveWidgetPreferences();
        super.onPause();
    }
}
