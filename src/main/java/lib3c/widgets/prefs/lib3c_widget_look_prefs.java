/*
 * Builds the appearance settings screen for one home-screen widget, identified by widget_id. It
 * picks a preference XML from the widget provider's initial layout and attaches a handler to each
 * preference. Each handler writes the new value through a lib3c_widgets setter keyed by widget_id,
 * and most then call refreshWidgetPreview so the preview placed above the list shows the change.
 * onCreatePreferences must run before onCreateView: it assigns the settings field and loads the
 * screen, and onCreateView looks up preferences on that screen. Settings are saved on every pause,
 * and one action copies this widget's look to all other widgets.
 */
package lib3c.widgets.prefs;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import app.core.AlertBuilder;
import app.core.AppHelper;
import app.core.ColorPickerDialog;
import app.core.CommonUtils;
import app.core.DrawableUtils;
import app.core.PreferenceEditor;
import app.core.IntResultCallback;
import app.core.UiHelper;

import ccc71.at.widgets.at_widget_single;
import ccc71.nm.R;

import java.util.List;

import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.ui.settings.prefs.lib3c_seek_bar_preference;
import lib3c.ui.widgets.lib3c_edit_text;
import lib3c.widgets.data.lib3c_widgets_resources;
import lib3c.widgets.lib3c_widget_base;
import lib3c.widgets.lib3c_widgets;

/**
 * Change handlers return true to let the preference keep the new value, or false to keep the old
 * one, as the custom font size prompt does; click handlers return true to mark the click as
 * handled.
 */
public class lib3c_widget_look_prefs extends lib3c_widget_base_prefs {
    /**
     * The host activity, cast once in onCreatePreferences. Every lib3c_widgets getter and setter
     * and every dialog here uses it as context, so it must be set before any listener can fire.
     */
    lib3c_ui_settings     settings;
    /**
     * The preview view found in onCreateView. It stays null when the fragment's root view is not a
     * LinearLayout, and it is passed to removeWidgetPreview when the view is destroyed.
     */
    lib3c_widgets_preview wp;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The host activity must be a lib3c_ui_settings. When the fragment has no activity yet,
        // setup stops here, no XML is loaded and no listeners are attached.
        settings = (lib3c_ui_settings) getActivity();
        if (settings == null)
            return;

        // Load the appropriate preferences from xml resource
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(settings.getApplicationContext()).getAppWidgetInfo(widget_id);
        // The single-widget XML is used when the provider's initial layout is
        // at_widget_single_1x1, or when widget_id is -200. The -200 case takes this branch even
        // when no provider info exists.
        if ((info != null && info.initialLayout == lib3c.widgets.R.layout.at_widget_single_1x1) || widget_id == -200) {
            // Single
            setPreferencesFromResource(lib3c.widgets.R.xml.at_hcs_widget_single_appearance, rootKey);

            // Each lookup can return null when the loaded XML lacks that key. Every block below is
            // therefore guarded and skipped for a missing preference.
            final PreferenceGroup  ps = getPreferenceScreen();
            Preference pref_graph2color = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_WIDGET_GRAPH2_COLOR));
            Preference pref_textcolor   = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_WIDGET_TEXT_COLOR));
            Preference pref_bgcolor     = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_WIDGET_BG_COLOR));

            // background and text colors
            if (pref_bgcolor != null) {
                // The summary text is wrapped in a span tinted with the stored color, so the row
                // itself shows the current choice. A stored 0 is drawn with the fixed fallback
                // color instead, so the text stays visible.
                SpannableString summary = new SpannableString(pref_bgcolor.getSummary());
                int color = lib3c_widgets.getWidgetBGColor(settings, widget_id);
                if (color == 0)
                    color = 0xff808080;
                summary.setSpan(new ForegroundColorSpan(color), 0, summary.length(), 0);
                pref_bgcolor.setSummary(summary);
                // The picker callback is bound to this preference so that onBgColorPicked can
                // retint the same row. The click listener's result comes from showBgColorDialog,
                // which always reports the click as handled.
                IntResultCallback listener1 = picked -> onBgColorPicked(pref_bgcolor, picked);
                pref_bgcolor.setOnPreferenceClickListener(preference -> showBgColorDialog(listener1, preference));
            }

            if (pref_graph2color != null) {
                SpannableString summary = new SpannableString(pref_graph2color.getSummary());
                // A stored 0 falls back first to the text color, then to the fixed color. This
                // matches the automatic choice, value 0, that showGraph2ColorDialog offers.
                // Example: graph2 0 and text 0xffff0000 tints the row with 0xffff0000.
                int color = lib3c_widgets.getWidgetGraph2Color(settings, widget_id);
                if (color == 0)
                    color = lib3c_widgets.getWidgetTextColor(settings, widget_id);
                if (color == 0)
                    color = 0xff808080;
                summary.setSpan(new ForegroundColorSpan(color), 0, summary.length(), 0);
                pref_graph2color.setSummary(summary);
                IntResultCallback listener2 = picked -> onGraph2ColorPicked(pref_graph2color, picked);
                pref_graph2color.setOnPreferenceClickListener(preference -> showGraph2ColorDialog(listener2, preference));
            }

            if (pref_textcolor != null) {
                SpannableString summary = new SpannableString(pref_textcolor.getSummary());
                int color = lib3c_widgets.getWidgetTextColor(settings, widget_id);
                if (color == 0)
                    color = 0xff808080;
                summary.setSpan(new ForegroundColorSpan(color), 0, summary.length(), 0);
                pref_textcolor.setSummary(summary);
                // Same wiring as the other colors. onTextColorPicked stores the picked value and
                // retints this row.
                IntResultCallback listener3 = picked -> onTextColorPicked(pref_textcolor, picked);
                pref_textcolor.setOnPreferenceClickListener(preference -> showTextColorDialog(listener3, preference));
            }

            // The quality key is restored before it is looked up. That also happens before
            // removePreference may drop it for low-quality devices.
            settings.restorePreference(lib3c.widgets.R.string.PREFSKEY_WIDGET_QUALITY);

            ListPreference pref_quality = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_WIDGET_QUALITY));
            if (pref_quality != null) {
                // Each maximum quality maps to an entry set. A value of 1 removes the list; 2 or 3
                // uses entries_2; 4 or 5 uses entries_4; 6 or 7 uses entries_6. A value of 8 or
                // more keeps the entries declared in the XML.
                int max_quality = at_widget_single.getMaxWidgetQuality(settings);
                if (max_quality < 2) {
                    // If the maximum quality available is too low, remove the preference.
                    settings.removePreference(ps, lib3c.widgets.R.string.PREFSKEY_WIDGET_QUALITY, pref_quality);
                } else {
                    // Otherwise restrict the entries to the available qualities.
                    if (max_quality < 4)
                        pref_quality.setEntries(lib3c.widgets.R.array.widget_single_quality_entries_2);
                    else if (max_quality < 6)
                        pref_quality.setEntries(lib3c.widgets.R.array.widget_single_quality_entries_4);
                    else if (max_quality < 8)
                        pref_quality.setEntries(lib3c.widgets.R.array.widget_single_quality_entries_6);
                }

                // onQualityChanged stores the selected string unchanged and does not refresh the
                // preview.
                pref_quality.setOnPreferenceChangeListener(this::onQualityChanged);
            }

            // Icons
            Preference icon_top = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_SINGLE_WIDGET_ICON_TOP));
            if (icon_top != null) {
                // An icon value of 128 or more indexes icon_chg_rsc after subtracting 128, a lower
                // value indexes icon_rsc, and -1 leaves the dialog icon unset. Example: 130 shows
                // icon_chg_rsc[2] and 5 shows icon_rsc[5]. Every icon preference and icon change
                // handler below uses this same mapping.
                int value = lib3c_widgets.getSingleWidgetIconTop(settings, widget_id);
                if (value != -1) {
                    if (value >= 128) {
                        ((ListPreference) icon_top).setDialogIcon(DrawableUtils.getDrawableSafe(settings, lib3c_widgets_resources.icon_chg_rsc[value - 128]));
                    } else {
                        ((ListPreference) icon_top).setDialogIcon(DrawableUtils.getDrawableSafe(settings, lib3c_widgets_resources.icon_rsc[value]));
                    }
                }
                // icon_top is passed as the handler's first argument, and that is the preference
                // whose dialog icon the handler updates. The framework's own preference argument
                // comes second.
                icon_top.setOnPreferenceChangeListener((preference, newValue) -> onSingleIconTopChanged(icon_top, preference, newValue));

                // When getWidgetSingleCenter2 returns anything other than -1, the top icon row is
                // retitled display_icon. In that case the bottom icon row below is hidden, so only
                // one icon choice is offered.
                if (lib3c_widgets.getWidgetSingleCenter2(settings, widget_id) != -1)
                    icon_top.setTitle(lib3c.widgets.R.string.display_icon);
                else
                    icon_top.setTitle(lib3c.widgets.R.string.prefs_title_widget_icon_top);
            }
            Preference icon_bot = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_SINGLE_WIDGET_ICON_BOTTOM));
            if (icon_bot != null) {
                int value = lib3c_widgets.getSingleWidgetIconBottom(settings, widget_id);
                if (value != -1) {
                    if (value >= 128) {
                        ((ListPreference) icon_bot).setDialogIcon(DrawableUtils.getDrawableSafe(settings, lib3c_widgets_resources.icon_chg_rsc[value - 128]));
                    } else {
                        ((ListPreference) icon_bot).setDialogIcon(DrawableUtils.getDrawableSafe(settings, lib3c_widgets_resources.icon_rsc[value]));
                    }
                }
                icon_bot.setOnPreferenceChangeListener((preference, newValue) -> onSingleIconBottomChanged(icon_bot, preference, newValue));
                // This is the visibility counterpart of the title choice above: the bottom icon
                // row shows only while getWidgetSingleCenter2 returns -1.
                icon_bot.setVisible(lib3c_widgets.getWidgetSingleCenter2(settings, widget_id) == -1);
            }

            // Gauge sizes
            lib3c_seek_bar_preference slider = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_WIDGET_GAUGE_SIZE));
            // Both gauge sliders report Integer values. Their handlers cast these directly before
            // storing them.
            if (slider != null) {
                slider.setOnPreferenceChangeListener(this::onGaugeSizeChanged);
            }
            slider = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_WIDGET_EMPTY_GAUGE_SIZE));
            if (slider != null) {
                slider.setOnPreferenceChangeListener(this::onEmptyGaugeSizeChanged);
            }
        } else {
            // Only these three provider layouts get the general appearance XML. Any other layout,
            // including a null provider info, loads no XML, so the screen stays null. The check
            // after this branch and the one in onCreateView both allow for that.
            if (info != null && (info.initialLayout == lib3c.widgets.R.layout.pmw_widget_1x1_s3 || info.initialLayout == lib3c.widgets.R.layout.pmw_widget_2x1_ds_s3 || info.initialLayout == lib3c.widgets.R.layout.at_widget_graph)) {
                setPreferencesFromResource(lib3c.widgets.R.xml.at_hcs_widget_appearance, rootKey);

                final PreferenceGroup ps = getPreferenceScreen();

                // These keys are restored before they are looked up. The lookups below then find
                // them in their restored state, whether they are kept or removed.
                settings.restorePreference(lib3c.widgets.R.string.PREFSKEY_WIDGET_GFX_TYPE);
                settings.restorePreference(lib3c.widgets.R.string.PREFSKEY_WIDGET_GFX_LEGEND);
                settings.restorePreference(lib3c.widgets.R.string.PREFSKEY_WIDGET_GFX_GRID);
                ListPreference pref_type         = ps.findPreference(getString(lib3c.widgets.R.string.PREFSKEY_WIDGET_GFX_TYPE));
                Preference     pref_legend       = ps.findPreference(getString(lib3c.widgets.R.string.PREFSKEY_WIDGET_GFX_LEGEND));
                Preference     pref_grid         = ps.findPreference(getString(lib3c.widgets.R.string.PREFSKEY_WIDGET_GFX_GRID));
                // Graph type, legend and grid only apply to at_widget_graph. For the two pmw
                // layouts these three preferences are removed from the screen instead of being
                // wired.
                if (info.initialLayout == lib3c.widgets.R.layout.at_widget_graph) {
                    if (pref_type != null) {
                        pref_type.setOnPreferenceChangeListener(this::onGraphTypeChanged);
                    }
                    if (pref_legend != null) {
                        pref_legend.setOnPreferenceChangeListener(this::onGraphLegendChanged);
                    }
                    if (pref_grid != null) {
                        pref_grid.setOnPreferenceChangeListener(this::onGraphGridChanged);
                    }
                } else {
                    settings.removePreference(ps, lib3c.widgets.R.string.PREFSKEY_WIDGET_GFX_TYPE, pref_type);
                    settings.removePreference(ps, lib3c.widgets.R.string.PREFSKEY_WIDGET_GFX_LEGEND, pref_legend);
                    settings.removePreference(ps, lib3c.widgets.R.string.PREFSKEY_WIDGET_GFX_GRID, pref_grid);
                }

                settings.restorePreference(lib3c.widgets.R.string.PREFSKEY_WIDGET_ICON_TOP);
                Preference pref_icon_top = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_WIDGET_ICON_TOP));
                // The top icon is kept for the 2x1 pmw layout and the graph layout, and removed
                // for the 1x1 pmw layout.
                if (info.initialLayout == lib3c.widgets.R.layout.pmw_widget_2x1_ds_s3 || info.initialLayout == lib3c.widgets.R.layout.at_widget_graph) {
                    int value = lib3c_widgets.getWidgetIconTop(settings, widget_id);
                    if (value != -1) {
                        if (pref_icon_top != null) {
                            if (value >= 128) {
                                ((ListPreference) pref_icon_top).setDialogIcon(DrawableUtils.getDrawableSafe(settings, lib3c_widgets_resources.icon_chg_rsc[value - 128]));
                            } else {
                                ((ListPreference) pref_icon_top).setDialogIcon(DrawableUtils.getDrawableSafe(settings, lib3c_widgets_resources.icon_rsc[value]));
                            }
                        }
                    }
                    if (pref_icon_top != null) {
                        pref_icon_top.setOnPreferenceChangeListener((preference, newValue) -> onWidgetIconTopChanged(pref_icon_top, preference, newValue));
                    }
                } else {
                    settings.removePreference(ps, lib3c.widgets.R.string.PREFSKEY_WIDGET_ICON_TOP, pref_icon_top);
                }

                // The main icon preference exists in all three layouts that share this XML, so it
                // is wired without a layout check.
                Preference pref_icon = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_WIDGET_ICON));
                if (pref_icon != null) {
                    int value = lib3c_widgets.getWidgetIcon(settings, widget_id);
                    if (value != -1) {
                        if (value >= 128) {
                            ((ListPreference) pref_icon).setDialogIcon(DrawableUtils.getDrawableSafe(settings, lib3c_widgets_resources.icon_chg_rsc[value - 128]));
                        } else {
                            ((ListPreference) pref_icon).setDialogIcon(DrawableUtils.getDrawableSafe(settings, lib3c_widgets_resources.icon_rsc[value]));
                        }
                    }
                    pref_icon.setOnPreferenceChangeListener((preference, newValue) -> onWidgetIconChanged(pref_icon, preference, newValue));
                }

                settings.restorePreference(lib3c.widgets.R.string.PREFSKEY_WIDGET_SCALE);
                Preference pref_scale = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_WIDGET_SCALE));
                // The scale theme applies only to the two pmw layouts and is removed for the graph
                // layout.
                if (info.initialLayout == lib3c.widgets.R.layout.pmw_widget_1x1_s3 || info.initialLayout == lib3c.widgets.R.layout.pmw_widget_2x1_ds_s3) {
                    if (pref_scale != null) {
                        pref_scale.setOnPreferenceChangeListener(this::onScaleThemeChanged);
                    }
                } else {
                    settings.removePreference(ps, lib3c.widgets.R.string.PREFSKEY_WIDGET_SCALE, pref_scale);
                }

                // These keys are restored here but get no listener in this method. Label text and
                // font size are wired in onCreateView.
                settings.restorePreference(lib3c.widgets.R.string.PREFSKEY_WIDGET_LABEL_TEXT);
                settings.restorePreference(lib3c.widgets.R.string.PREFSKEY_WIDGET_FONT_SIZE);
                settings.restorePreference(lib3c.widgets.R.string.PREFSKEY_WIDGET_COLORS);
            }
        }

        // The padding handlers are shared by both XML variants, so they are attached after either
        // branch. ps is null when neither branch loaded a resource.
        PreferenceGroup ps = getPreferenceScreen();
        if (ps != null) {
            Preference padTopPref = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_WIDGET_PADDING_TOP));
            if (padTopPref != null)
                padTopPref.setOnPreferenceChangeListener(this::onPaddingTopChanged);
            Preference padBottomPref = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_WIDGET_PADDING_BOTTOM));
            if (padBottomPref != null)
                padBottomPref.setOnPreferenceChangeListener(this::onPaddingBottomChanged);
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The framework builds its own root view first. The preview layout is then inserted at
        // index 0, so it sits above the preference list. A root of any other type gets no preview,
        // and wp stays null.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v instanceof LinearLayout) {
            ViewGroup preview_layout = (ViewGroup) inflater.inflate(lib3c.widgets.R.layout.at_widget_preview_preference, container, false);

            ((LinearLayout) v).addView(preview_layout, 0);

            wp = v.findViewById(lib3c.widgets.R.id.widget_preview);
            // The preview view is handed to addWidgetPreview here, before any handler that calls
            // refreshWidgetPreview can run.
            addWidgetPreview(wp);
        }

        final PreferenceGroup ps = getPreferenceScreen();
        if (ps != null) {
            // Theme
            Preference pref_update_theme = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_UPDATE_THEME));
            if (pref_update_theme != null) {
                pref_update_theme.setOnPreferenceClickListener(this::onUpdateThemeClicked);
            }

            // Background
            Preference        pref_bg = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_WIDGET_BG));
            if (pref_bg != null) {
                int value = lib3c_widgets.getWidgetBg(settings, widget_id);
                // The stored background index is checked against row 3 of backgrounds_1x1 before
                // use. A value past that row's end leaves the dialog icon unset.
                if (value < lib3c_widgets_resources.backgrounds_1x1[3].length)
                    ((ListPreference) pref_bg).setDialogIcon(DrawableUtils.getDrawableSafe(settings, lib3c_widgets_resources.backgrounds_1x1[3][value]));

                pref_bg.setOnPreferenceChangeListener((preference, newValue) -> onBackgroundChanged(pref_bg, preference, newValue));
            }

            // Labels
            ListPreference pref_show_label = ps.findPreference(getString(lib3c.widgets.R.string.PREFSKEY_WIDGET_LABEL));
            if (pref_show_label != null) {
                // The list's selection is set from the value stored for widget_id each time the
                // view is built. Its summary follows that value: 0 shows prefs_widget_label_on and
                // any other value shows prefs_widget_label_off.
                pref_show_label.setValue(String.valueOf(lib3c_widgets.getWidgetShowLabel(settings, widget_id)));
                if (lib3c_widgets.getWidgetShowLabel(settings, widget_id) == 0)
                    pref_show_label.setSummary(lib3c.widgets.R.string.prefs_widget_label_on);
                else
                    pref_show_label.setSummary(lib3c.widgets.R.string.prefs_widget_label_off);
                Preference.OnPreferenceChangeListener listener = (preference, newValue) -> onShowLabelChanged(pref_show_label, preference, newValue);
                pref_show_label.setOnPreferenceChangeListener(listener);
            }

            Preference pref_label_background = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_WIDGET_LABEL_BG));
            if (pref_label_background != null) {
                pref_label_background.setOnPreferenceChangeListener(this::onShowLabelBgChanged);
            }

            ListPreference pref_font_size = ps.findPreference(getString(lib3c.widgets.R.string.PREFSKEY_WIDGET_FONT_SIZE));
            if (pref_font_size != null) {
                // The stored font size becomes the selected entry as a string. A negative entry
                // value in the list asks for a custom size, which onFontSizeChanged handles.
                pref_font_size.setValue(String.valueOf(lib3c_widgets.getWidgetFontSize(settings, widget_id)));
                pref_font_size.setOnPreferenceChangeListener(this::onFontSizeChanged);
            }

            EditTextPreference pref_label_text = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_WIDGET_LABEL_TEXT));
            if (pref_label_text != null) {
                // The custom label text is stored through onCustomLabelChanged exactly as entered.
                pref_label_text.setOnPreferenceChangeListener(this::onCustomLabelChanged);
            }

            Preference pref_label_color = ps.findPreference(getResources().getText(lib3c.widgets.R.string.PREFSKEY_WIDGET_LABEL_COLOR));
            if (pref_label_color != null) {
                // The label color uses the same tinting and 0 fallback as the background color.
                SpannableString summary = new SpannableString(pref_label_color.getSummary());
                int color = lib3c_widgets.getWidgetLabelColor(settings, widget_id);
                if (color == 0) color = 0xff808080;
                summary.setSpan(new ForegroundColorSpan(color), 0, summary.length(), 0);
                pref_label_color.setSummary(summary);

                IntResultCallback listener = picked -> onLabelColorPicked(pref_label_color, picked);
                pref_label_color.setOnPreferenceClickListener(preference -> showLabelColorDialog(listener, preference));
            }
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // Any exception from removeWidgetPreview is ignored, so teardown always completes. This
        // includes the case where wp was never assigned.
        super.onDestroyView();
        try {
            removeWidgetPreview(wp);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {

        // Saving on every pause keeps the stored widget settings current, even when the user
        // leaves without any explicit save step.
        saveWidgetPreferences();
        super.onPause();
    }

    /**
     * Called by the color picker with the chosen ARGB value. It stores the value, retints the
     * existing summary text with it, and redraws the preview.
     */
    private void onBgColorPicked(Preference pref, int color) {
        lib3c_widgets.setWidgetBGColor(settings, widget_id, color);
        SpannableString summary = new SpannableString(pref.getSummary());
        summary.setSpan(new ForegroundColorSpan(color), 0, summary.length(), 0);
        pref.setSummary(summary);
        refreshWidgetPreview();
    }

    /**
     * The picker starts at the stored background color. Unlike the graph2, text and label pickers,
     * it offers no automatic middle option.
     */
    private boolean showBgColorDialog(final IntResultCallback callback, final Preference pref) {
        ColorPickerDialog pickerDlg = new ColorPickerDialog(settings, callback, lib3c_widgets.getWidgetBGColor(settings, widget_id));
        pickerDlg.show();
        return true;
    }

    private boolean onEmptyGaugeSizeChanged(Preference pref, Object newValue) {
        // The slider's Integer value is stored as the empty gauge size, and the preview is
        // redrawn.
        int newSize = (Integer) newValue;

        lib3c_widgets.setSingleWidgetEmptyGaugeSize(settings, widget_id, newSize);

        refreshWidgetPreview();
        return true;
    }

    private boolean onGraphTypeChanged(Preference pref, Object newval) {
        // The list entry value is parsed as an integer. The store is skipped when the value is
        // unchanged, but the preview is refreshed either way.
        int newSelected = Integer.parseInt((String) newval);
        int oldSelected = lib3c_widgets.getWidgetGraphType(settings, widget_id);
        if (newSelected != oldSelected)
            lib3c_widgets.setWidgetGraphType(settings, widget_id, newSelected);

        refreshWidgetPreview();

        return true;
    }

    private boolean onGraphLegendChanged(Preference preference, Object newVal) {
        // The legend is written, and the preview refreshed, only when the new value differs from
        // the stored one.
        boolean legend         = (Boolean) newVal;
        boolean currentSetting = lib3c_widgets.getWidgetGraphLegend(settings, widget_id);
        if (legend != currentSetting) {
            lib3c_widgets.setWidgetGraphLegend(settings, widget_id, legend);
            refreshWidgetPreview();
        }
        return true;
    }

    private boolean onGraphGridChanged(Preference preference, Object newVal) {
        // Same pattern as the legend: an unchanged grid value causes no write and no refresh.
        boolean grid           = (Boolean) newVal;
        boolean currentSetting = lib3c_widgets.getWidgetGraphGrid(settings, widget_id);
        if (grid != currentSetting) {
            lib3c_widgets.setWidgetGraphGrid(settings, widget_id, grid);
            refreshWidgetPreview();
        }
        return true;
    }

    /**
     * The first parameter is the ListPreference whose dialog icon is updated. The selected value
     * is stored first, then mapped to an icon as described in onCreatePreferences.
     */
    private boolean onWidgetIconTopChanged(Preference preference, Preference listpreference, Object newval) {
        int newSelected = Integer.parseInt((String) newval);
        lib3c_widgets.setWidgetIconTop(settings, widget_id, newSelected);
        if (newSelected != -1) {
            if (newSelected >= 128) {
                ((ListPreference) preference).setDialogIcon(DrawableUtils.getDrawableSafe(settings, lib3c_widgets_resources.icon_chg_rsc[newSelected - 128]));
            } else {
                ((ListPreference) preference).setDialogIcon(DrawableUtils.getDrawableSafe(settings, lib3c_widgets_resources.icon_rsc[newSelected]));
            }
        }

        refreshWidgetPreview();

        return true;
    }

    /**
     * Same flow as onWidgetIconTopChanged, but it stores the main widget icon.
     */
    private boolean onWidgetIconChanged(Preference preference, Preference listpreference, Object newval) {
        int newSelected = Integer.parseInt((String) newval);
        lib3c_widgets.setWidgetIcon(settings, widget_id, newSelected);
        if (newSelected != -1) {
            if (newSelected >= 128) {
                ((ListPreference) preference).setDialogIcon(DrawableUtils.getDrawableSafe(settings, lib3c_widgets_resources.icon_chg_rsc[newSelected - 128]));
            } else {
                ((ListPreference) preference).setDialogIcon(DrawableUtils.getDrawableSafe(settings, lib3c_widgets_resources.icon_rsc[newSelected]));
            }
        }

        refreshWidgetPreview();

        return true;
    }

    private boolean onScaleThemeChanged(Preference pref, Object newval) {
        // The scale theme string is stored as given. The preview is not refreshed, because it has
        // no scale to show.
        String newSel = ((String) newval);
        // save value
        lib3c_widgets.setWidgetScaleTheme(settings, widget_id, newSel);
        return true;
    }

    private boolean onPaddingTopChanged(Preference pref, Object newval) {
        String newSel = ((String) newval);
        // save value
        int padding = 0;
        try {
            padding = Integer.parseInt(newSel);
        } catch (NumberFormatException ignored) {
        }
        lib3c_widgets.setWidgetPaddingTop(settings, widget_id, padding);
        refreshWidgetPreview();
        return true;
    }

    private boolean onPaddingBottomChanged(Preference pref, Object newval) {
        String newSel = ((String) newval);
        // save value
        int padding = 0;
        try {
            padding = Integer.parseInt(newSel);
        } catch (NumberFormatException ignored) {
        }
        lib3c_widgets.setWidgetPaddingBottom(settings, widget_id, padding);
        refreshWidgetPreview();
        return true;
    }

    /**
     * Stores the picked graph2 color and retints its row. A picked 0 (automatic) is stored as 0
     * and shown as onCreatePreferences does: in the text color, else the fixed fallback color.
     */
    private void onGraph2ColorPicked(Preference pref, int color) {
        lib3c_widgets.setWidgetGraph2Color(settings, widget_id, color);
        if (color == 0)
            color = lib3c_widgets.getWidgetTextColor(settings, widget_id);
        if (color == 0)
            color = 0xff808080;
        SpannableString summary = new SpannableString(pref.getSummary());
        summary.setSpan(new ForegroundColorSpan(color), 0, summary.length(), 0);
        pref.setSummary(summary);

        refreshWidgetPreview();
    }

    private boolean showGraph2ColorDialog(final IntResultCallback callback, final Preference pref) {
        ColorPickerDialog pickerDlg = new ColorPickerDialog(settings, callback, lib3c_widgets.getWidgetGraph2Color(settings, widget_id));
        pickerDlg.show();
        // setMiddleColor is called after show. It adds an automatic choice that returns 0, which
        // onCreatePreferences displays by falling back to the text color.
        pickerDlg.setMiddleColor(R.string.automatic, 0);
        return true;
    }

    /**
     * Stores the picked text color and retints its summary. The graph2 fallback also reads this
     * value.
     */
    private void onTextColorPicked(Preference pref, int color) {
        lib3c_widgets.setWidgetTextColor(settings, widget_id, color);
        if (color == 0)
            color = 0xff808080;
        SpannableString summary = new SpannableString(pref.getSummary());
        summary.setSpan(new ForegroundColorSpan(color), 0, summary.length(), 0);
        pref.setSummary(summary);
        refreshWidgetPreview();
    }

    private boolean showTextColorDialog(final IntResultCallback callback, final Preference pref) {
        ColorPickerDialog pickerDlg = new ColorPickerDialog(settings, callback, lib3c_widgets.getWidgetTextColor(settings, widget_id));
        pickerDlg.show();
        // The text picker also offers the automatic choice with value 0.
        pickerDlg.setMiddleColor(R.string.automatic, 0);
        return true;
    }

    /**
     * The quality is stored as the raw list string. The preview is not refreshed.
     */
    private boolean onQualityChanged(Preference pref, Object newValue) {
        String value = (String) newValue;
        lib3c_widgets.setWidgetQuality(settings, widget_id, value);
        return true;
    }

    /**
     * Stores the single widget's top icon and updates the list's dialog icon using the 128 offset
     * mapping.
     */
    private boolean onSingleIconTopChanged(Preference preference, Preference listpreference, Object newval) {
        int newSelected = Integer.parseInt((String) newval);
        lib3c_widgets.setSingleWidgetIconTop(settings, widget_id, newSelected);
        if (newSelected != -1) {
            if (newSelected >= 128) {
                ((ListPreference) preference).setDialogIcon(DrawableUtils.getDrawableSafe(settings, lib3c_widgets_resources.icon_chg_rsc[newSelected - 128]));
            } else {
                ((ListPreference) preference).setDialogIcon(DrawableUtils.getDrawableSafe(settings, lib3c_widgets_resources.icon_rsc[newSelected]));
            }
        }

        refreshWidgetPreview();

        return true;
    }

    /**
     * This is the bottom-icon counterpart of onSingleIconTopChanged.
     */
    private boolean onSingleIconBottomChanged(Preference preference, Preference listpreference, Object newval) {
        int newSelected = Integer.parseInt((String) newval);
        lib3c_widgets.setSingleWidgetIconBottom(settings, widget_id, newSelected);
        if (newSelected != -1) {
            if (newSelected >= 128) {
                ((ListPreference) preference).setDialogIcon(DrawableUtils.getDrawableSafe(settings, lib3c_widgets_resources.icon_chg_rsc[newSelected - 128]));
            } else {
                ((ListPreference) preference).setDialogIcon(DrawableUtils.getDrawableSafe(settings, lib3c_widgets_resources.icon_rsc[newSelected]));
            }
        }

        refreshWidgetPreview();

        return true;
    }

    private boolean onGaugeSizeChanged(Preference pref, Object newValue) {
        // Stores the gauge size from the slider and redraws the preview.
        int newSize = (Integer) newValue;

        lib3c_widgets.setSingleWidgetGaugeSize(settings, widget_id, newSize);

        refreshWidgetPreview();
        return true;
    }

    /**
     * Copies this widget's look to every other widget. It saves first, so the copy starts from the
     * latest values. Shared settings are copied to every target, and the source widget's layout
     * decides which color set is copied as well. Only targets whose configuration string changed
     * are marked as updated.
     */
    private boolean onUpdateThemeClicked(Preference pref) {
        // Update all widget themes at once: iterate on all widgets and copy the look settings
        List<Integer> widget_ids = lib3c_widget_base.getWidgetIds(settings);

        // Save first
        saveWidgetPreferences();
        PreferenceEditor editor = new PreferenceEditor(AppHelper.getPreferences());

        // get the provider info
        AppWidgetManager      widgetManager = AppWidgetManager.getInstance(settings);
        // Without provider info the source layout is unknown. Nothing is copied, and the click is
        // reported as unhandled.
        AppWidgetProviderInfo info          = widgetManager.getAppWidgetInfo(widget_id);
        if (info == null) {
            Log.e("3c.widgets", "Cannot update theme: no AWPI");
            return false;
        }

        // The loop visits every id and skips the source widget.
        for (int id : widget_ids) {
            // for each other widget, copy the look related preferences
            if (widget_id != id) {
                // First save current configuration
                String locationBefore = getWidgetConfigString(id);

                lib3c_widgets.setWidgetShowLabel(settings, id, lib3c_widgets.getWidgetShowLabel(settings, widget_id));
                lib3c_widgets.setWidgetLabelColor(settings, id, lib3c_widgets.getWidgetLabelColor(settings, widget_id));
                lib3c_widgets.setWidgetShowLabelBg(settings, id, lib3c_widgets.getWidgetShowLabelBg(settings, widget_id));
                lib3c_widgets.setWidgetBg(settings, id, lib3c_widgets.getWidgetBg(settings, widget_id));

                lib3c_widgets.setWidgetPaddingTop(settings, id, lib3c_widgets.getWidgetPaddingTop(settings, widget_id));
                lib3c_widgets.setWidgetPaddingBottom(settings, id, lib3c_widgets.getWidgetPaddingBottom(settings, widget_id));
                // The font size is read as a number and written back as a string, the form the
                // setter takes.
                lib3c_widgets.setWidgetFontSize(settings, id, String.valueOf(lib3c_widgets.getWidgetFontSize(settings, widget_id)));

                lib3c_widgets.setWidgetTextColor(settings, id, lib3c_widgets.getWidgetTextColor(settings, widget_id));

                // The source widget's layout chooses the color set for every target, regardless of
                // each target's own layout. For example, a graph source copies graph, graph2,
                // charge and discharge colors plus the legend.
                int layout = info.initialLayout;
                if (layout == lib3c.widgets.R.layout.at_widget_graph) {
                    lib3c_widgets.setWidgetGraphColor(settings, id, lib3c_widgets.getWidgetGraphColor(settings, widget_id));
                    lib3c_widgets.setWidgetGraph2Color(settings, id, lib3c_widgets.getWidgetGraph2Color(settings, widget_id));
                    lib3c_widgets.setWidgetChargeColor(settings, id, lib3c_widgets.getWidgetChargeColor(settings, widget_id));
                    lib3c_widgets.setWidgetDischargeColor(settings, id, lib3c_widgets.getWidgetDischargeColor(settings, widget_id));
                    lib3c_widgets.setWidgetGraphLegend(settings, id, lib3c_widgets.getWidgetGraphLegend(settings, widget_id));
                } else if (layout == lib3c.widgets.R.layout.at_widget_single_1x1) {
                    lib3c_widgets.setWidgetBGColor(settings, id, lib3c_widgets.getWidgetBGColor(settings, widget_id));
                    lib3c_widgets.setWidgetGraphColor(settings, id, lib3c_widgets.getWidgetGraphColor(settings, widget_id));
                    lib3c_widgets.setWidgetGraph2Color(settings, id, lib3c_widgets.getWidgetGraph2Color(settings, widget_id));
                } else if (layout == lib3c.widgets.R.layout.pmw_widget_1x1_s3 || layout == lib3c.widgets.R.layout.pmw_widget_2x1_ds_s3) {
                    lib3c_widgets.setWidgetChargeColor(settings, id, lib3c_widgets.getWidgetChargeColor(settings, widget_id));
                    lib3c_widgets.setWidgetDischargeColor(settings, id, lib3c_widgets.getWidgetDischargeColor(settings, widget_id));
                    lib3c_widgets.setWidgetEstAvgColor(settings, id, lib3c_widgets.getWidgetEstAvgColor(settings, widget_id));
                    lib3c_widgets.setWidgetEstCurColor(settings, id, lib3c_widgets.getWidgetEstCurColor(settings, widget_id));
                    lib3c_widgets.setWidgetEstRTColor(settings, id, lib3c_widgets.getWidgetEstRTColor(settings, widget_id));
                    lib3c_widgets.setWidgetScaleTheme(settings, id, String.valueOf(lib3c_widgets.getWidgetScaleTheme(settings, widget_id)));
                } else {
                    lib3c_widgets.setWidgetGraphColor(settings, id, lib3c_widgets.getWidgetGraphColor(settings, widget_id));
                    lib3c_widgets.setWidgetGraph2Color(settings, id, lib3c_widgets.getWidgetGraph2Color(settings, widget_id));
                }

                // Then check if the configuration changed
                String locationAfter = getWidgetConfigString(id);
                // Targets that already matched the source give equal strings and are not marked.
                if (!locationBefore.equals(locationAfter)) {
                    setWidgetUpdated(id);
                }
            }
        }

        // Save preferences
        AppHelper.commitEditor(editor);

        // The toast is shown after the loop, even if no target changed.
        CommonUtils.showToastRes(settings, lib3c.widgets.R.string.theme_updated);
        return true;
    }

    /**
     * Parses the chosen background index, stores it, and shows the matching entry from row 3 of
     * backgrounds_1x1 as the list's dialog icon.
     */
    private boolean onBackgroundChanged(Preference pref, Preference listpreference, Object newval) {
        int newSelected = Integer.parseInt((String) newval);
        lib3c_widgets.setWidgetBg(settings, widget_id, newSelected);
        ((ListPreference) pref).setDialogIcon(DrawableUtils.getDrawableSafe(settings, lib3c_widgets_resources.backgrounds_1x1[3][newSelected]));
        refreshWidgetPreview();

        return true;
    }

    /**
     * Stores the choice as an integer. The summary follows the same rule as onCreateView: 0 shows
     * label_on and any other value shows label_off.
     */
    boolean onShowLabelChanged(ListPreference list, Preference pref, Object newval) {
        String newsel = (String) newval;
        lib3c_widgets.setWidgetShowLabel(settings, widget_id, Integer.parseInt(newsel));

        if (Integer.parseInt(newsel) == 0)
            list.setSummary(lib3c.widgets.R.string.prefs_widget_label_on);
        else
            list.setSummary(lib3c.widgets.R.string.prefs_widget_label_off);

        refreshWidgetPreview();

        return true;
    }

    /**
     * Stores whether the label background is shown, then redraws the preview.
     */
    private boolean onShowLabelBgChanged(Preference pref, Object newval) {
        boolean lab_bg = (Boolean) newval;
        lib3c_widgets.setWidgetShowLabelBg(settings, widget_id, lab_bg);

        refreshWidgetPreview();

        return true;
    }

    /**
     * Handles OK in the custom size prompt. Example: "14" stores "14". Text that is not a number
     * leaves the stored size unchanged, and the preview is not refreshed here.
     */
    private void onFontSizeEntered(EditText edit, DialogInterface dlg, int which) {
        try {
            int size = Integer.parseInt(edit.getText().toString());
            lib3c_widgets.setWidgetFontSize(settings, widget_id, String.valueOf(size));
        } catch (NumberFormatException e) {
        }
    }

    private boolean onFontSizeChanged(Preference pref, Object newval) {
        String newSel = (String) newval;
        // A non-negative entry is stored directly. Example: "12" is saved and the preview is
        // refreshed, while a negative entry such as "-1" opens the custom size prompt below.
        if (Integer.parseInt(newSel) >= 0) {
            lib3c_widgets.setWidgetFontSize(settings, widget_id, newSel);
            refreshWidgetPreview();
            return true;
        }

        // A negative value asks for a custom size: prompt with the current value
        EditText edit = new lib3c_edit_text(settings);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The prompt is filled with the currently stored size, so OK without editing keeps that
        // size.
        edit.setText(String.valueOf(lib3c_widgets.getWidgetFontSize(settings, widget_id)));

        AlertBuilder builder = new AlertBuilder(settings);
        builder.setTitle(R.string.text_select_value);
        builder.setCancelable(true);
        builder.setView(edit);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> onFontSizeEntered(edit, dialog, which));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show(true);

        UiHelper.focusAndSelectText(settings, edit);

        // Returning false rejects the list change, so the negative entry never becomes the list's
        // value. The typed size is stored by onFontSizeEntered when OK is pressed.
        return false;
    }

    /**
     * Stores the label text as entered, then redraws the preview.
     */
    private boolean onCustomLabelChanged(Preference pref, Object newVal) {
        String label = (String) newVal;
        lib3c_widgets.setWidgetCustomLabel(settings, widget_id, label);

        refreshWidgetPreview();

        return true;
    }

    /**
     * Stores the picked label color, retints its row and redraws the preview. A picked 0 stays 0
     * and, as in onCreateView, is shown with the fixed fallback color.
     */
    private void onLabelColorPicked(Preference pref, int color) {
        lib3c_widgets.setWidgetLabelColor(settings, widget_id, color);
        if (color == 0) color = 0xff808080;
        SpannableString summary = new SpannableString(pref.getSummary());
        summary.setSpan(new ForegroundColorSpan(color), 0, summary.length(), 0);
        pref.setSummary(summary);
        refreshWidgetPreview();
    }

    /**
     * The picker starts at the stored label color and offers the automatic choice with value 0.
     */
    private boolean showLabelColorDialog(final IntResultCallback callback, final Preference pref) {
        ColorPickerDialog pickerDlg = new ColorPickerDialog(settings, callback, lib3c_widgets.getWidgetLabelColor(settings, widget_id));
        pickerDlg.show();
        pickerDlg.setMiddleColor(R.string.automatic, 0);
        return true;
    }
}
