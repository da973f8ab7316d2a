/*
 * Base preference fragment for editing one home-screen widget's settings, and for moving those
 * settings to and from a single '|' separated string. loadWidgetPreferences copies the per-widget
 * settings of the static widget_id into the shared preference keys the settings screens edit, and
 * records a snapshot of the serialized config. saveWidgetPreferences compares the current config
 * against that snapshot and adds the id to the static widget_updated list when they differ.
 * onPause then asks the widget service to reapply each listed id and clears the list. Previews
 * form a stack in which the newest one is refreshed, and the gallery is the fallback when no
 * preview is open.
 */
package lib3c.widgets.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import app.core.AppHelper;
import app.core.BackgroundTask4;
import app.core.WidgetsServiceConnection;
import app.core.PreferenceEditor;
import app.core.WidgetsInterface;

import java.util.ArrayList;

import lib3c.ui.settings.fragments.lib3c_preference_fragment;
import lib3c.widgets.R;
import lib3c.widgets.db.lib3c_widget_gfx_table;
import lib3c.widgets.lib3c_widgets;
import lib3c.widgets.lib3c_widgets_receiver;

public abstract class lib3c_widget_base_prefs extends lib3c_preference_fragment {
    /**
     * Ids of widgets whose settings changed since the last flush in onPause. It is static, so
     * every instance of this fragment shares it, and setWidgetUpdated keeps each id in it at most
     * once.
     */
    static final ArrayList<Integer> widget_updated = new ArrayList<>();

    private Context context;

    /**
     * Serialized config captured by the last loadWidgetPreferences. It stays empty until the first
     * load, so a save made before any load never matches it and always marks the widget updated.
     */
    private static String widget_id_data = "";
    /**
     * Id of the widget being edited, shared by all instances. -1 means none, and in that case
     * loading and saving both return at once.
     */
    public static int widget_id = -1;

    /**
     * Open previews in the order they were added. Refreshes always go to the last one.
     */
    private final ArrayList<lib3c_widgets_preview> previews = new ArrayList<>();
    private lib3c_widgets_preview preview;
    public lib3c_widgets_gallery wg;

    /**
     * Uses the application context captured in onCreate, so it only gives a useful result after
     * onCreate has run.
     */
    public String getWidgetConfigString(int widget_id) {
        return getWidgetConfig(context, widget_id);
    }

    // Serializes all settings of a widget into a '|' separated string
    public static String getWidgetConfig(Context context, int widget_id) {
        // Field order here is the wire format read back by setWidgetConfigString. The 27 values
        // written in this first block land at indices 0 to 26, so any insertion or reordering
        // shifts every index the reader expects.
        StringBuilder config = new StringBuilder(String.valueOf(lib3c_widgets.getWidgetShowLabelBg(context, widget_id)) + '|' +
                lib3c_widgets.getWidgetShowPercent(context, widget_id) + '|' +
                lib3c_widgets.getToggle(context, widget_id) + '|' +
                lib3c_widgets.getWidgetShortcut(context, widget_id) + '|' +
                lib3c_widgets.getWidgetBg(context, widget_id) + '|' +
                lib3c_widgets.getWidgetBottom(context, widget_id) + '|' +
                lib3c_widgets.getWidgetBottomRight(context, widget_id) + '|' +
                lib3c_widgets.getWidgetCenter(context, widget_id) + '|' +
                lib3c_widgets.getWidgetChargeColor(context, widget_id) + '|' +
                lib3c_widgets.getWidgetDischargeColor(context, widget_id) + '|' +
                lib3c_widgets.getWidgetGraphColor(context, widget_id) + '|' +
                lib3c_widgets.getWidgetGraph2Color(context, widget_id) + '|' +
                lib3c_widgets.getWidgetFontSize(context, widget_id) + '|' +
                lib3c_widgets.getWidgetGraphType(context, widget_id) + '|' +
                lib3c_widgets.getWidgetIcon(context, widget_id) + '|' +
                lib3c_widgets.getWidgetIconTop(context, widget_id) + '|' +
                lib3c_widgets.getWidgetShowLabel(context, widget_id) + '|' +
                lib3c_widgets.getWidgetShortcutLabel(context, widget_id) + '|' +
                lib3c_widgets.getWidgetLeft(context, widget_id) + '|' +
                lib3c_widgets.getWidgetRight(context, widget_id) + '|' +
                lib3c_widgets.getWidgetScaleTheme(context, widget_id) + '|' +
                lib3c_widgets.getWidgetTextColor(context, widget_id) + '|' +
                lib3c_widgets.getWidgetEstRTColor(context, widget_id) + '|' +
                lib3c_widgets.getWidgetEstCurColor(context, widget_id) + '|' +
                lib3c_widgets.getWidgetEstAvgColor(context, widget_id) + '|' +
                lib3c_widgets.getWidgetTop(context, widget_id) + '|' +
                lib3c_widgets.getWidgetTopRight(context, widget_id) + '|');
        // Ten toggle slots fill indices 27 to 36.
        for (int i = 0; i < 10; i++) config.append(lib3c_widgets.getToggle(context, widget_id, i)).append("|");
        config.append(lib3c_widgets.getWidgetCustomLabel(context, widget_id)).append("|");
        config.append(lib3c_widgets.getToggleIconTheme(context, widget_id)).append("|");
        config.append(lib3c_widgets.getWidgetGraphLegend(context, widget_id)).append("|");
        // Writes the source widget's own id at index 40. On import that value is passed to
        // importHistory so the graph history can be taken from the widget the config came from.
        config.append(widget_id).append("|");
        config.append(lib3c_widgets.getWidgetPaddingTop(context, widget_id)).append("|");
        config.append(lib3c_widgets.getWidgetPaddingBottom(context, widget_id)).append("|");
        config.append(lib3c_widgets.getSingleWidgetIconBottom(context, widget_id)).append("|");
        config.append(lib3c_widgets.getSingleWidgetIconTop(context, widget_id)).append("|");
        config.append(lib3c_widgets.getWidgetSingleCenter(context, widget_id)).append("|");
        config.append(lib3c_widgets.getWidgetSingleGauge(context, widget_id)).append("|");
        config.append(lib3c_widgets.getWidgetGaugeSize(context, widget_id)).append("|");
        config.append(lib3c_widgets.getWidgetEmptyGaugeSize(context, widget_id)).append("|");
        config.append(lib3c_widgets.getWidgetQuality(context, widget_id)).append("|");
        // Five color and percent pairs fill indices 50 to 59. Each color is at an even index and
        // its percent follows directly after it.
        for (int i2 = 0; i2 < 5; i2++) {
            config.append(lib3c_widgets.getSingleColor(context, widget_id, i2)).append("|");
            config.append(lib3c_widgets.getSinglePercent(context, widget_id, i2)).append("|");
        }
        config.append(lib3c_widgets.getWidgetSingleCenter2(context, widget_id)).append("|");
        config.append(lib3c_widgets.getWidgetLabelColor(context, widget_id)).append("|");
        // No separator follows this last field, so a full config splits into exactly 63 values,
        // with indices 0 to 62.
        config.append(lib3c_widgets.getWidgetBGColor(context, widget_id));
        return config.toString();
    }

    /**
     * Removes only the preview tracked in the preview field. Setting the field to null afterwards
     * means a second call does nothing.
     */
    private void removeLastWidgetPreview() {
        if (preview != null) {
            removeWidgetPreview(preview);
            preview = null;
        }
    }

    /**
     * Adds the id only once. The id is boxed, so contains compares by value, not by reference.
     */
    public static void setWidgetUpdated(int widget_id) {
        if (!widget_updated.contains(widget_id)) widget_updated.add(widget_id);
    }

    public void addWidgetPreview(lib3c_widgets_preview widgetPreview) {
        previews.add(widgetPreview);
        // Binds the preview to whichever widget is being edited at the moment it is added.
        widgetPreview.setWidgetId(widget_id);
    }

    @SuppressLint("CommitPrefEdits")
    public void loadWidgetPreferences() {
        // Does nothing when no widget is selected or the preferences store is unavailable. In that
        // case widget_id_data keeps its old snapshot.
        if (widget_id == -1 || AppHelper.getPreferences() == null) return;

        PreferenceEditor editor = new PreferenceEditor(AppHelper.getPreferences());
        // Captures the config string before any key is written. It becomes the baseline that
        // saveWidgetPreferences compares against.
        StringBuilder builder = new StringBuilder(getWidgetConfigString(widget_id));
        editor.putBoolean(getString(R.string.PREFSKEY_WIDGET_LABEL_BG), lib3c_widgets.getWidgetShowLabelBg(context, widget_id));
        editor.putBoolean(getString(R.string.PREFSKEY_WIDGET_PERCENT), lib3c_widgets.getWidgetShowPercent(context, widget_id));
        editor.putCached(getString(R.string.PREFSKEY_TOGGLE_TYPE), lib3c_widgets.getToggle(context, widget_id));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_SHORTCUT), String.valueOf(lib3c_widgets.getWidgetShortcut(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_BG), String.valueOf(lib3c_widgets.getWidgetBg(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_BOTTOM), String.valueOf(lib3c_widgets.getWidgetBottom(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_BOTTOM_RIGHT), String.valueOf(lib3c_widgets.getWidgetBottomRight(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_CENTER), String.valueOf(lib3c_widgets.getWidgetCenter(context, widget_id)));
        // Colors are stored as eight-digit hex strings that include alpha. For example, the int
        // -16711936 formats as "#FF00FF00", because %X prints an int's two's-complement bits.
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_CHARGE_COLOR), String.format("#%08X", lib3c_widgets.getWidgetChargeColor(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_DISCHARGE_COLOR), String.format("#%08X", lib3c_widgets.getWidgetDischargeColor(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_GRAPH_COLOR), String.format("#%08X", lib3c_widgets.getWidgetGraphColor(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_GRAPH2_COLOR), String.format("#%08X", lib3c_widgets.getWidgetGraph2Color(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_FONT_SIZE), String.valueOf(lib3c_widgets.getWidgetFontSize(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_GFX_TYPE), String.valueOf(lib3c_widgets.getWidgetGraphType(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_ICON), String.valueOf(lib3c_widgets.getWidgetIcon(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_ICON_TOP), String.valueOf(lib3c_widgets.getWidgetIconTop(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_LABEL), String.valueOf(lib3c_widgets.getWidgetShowLabel(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_LABEL_SHORTCUT), String.valueOf(lib3c_widgets.getWidgetShortcutLabel(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_LEFT), String.valueOf(lib3c_widgets.getWidgetLeft(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_RIGHT), String.valueOf(lib3c_widgets.getWidgetRight(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_SCALE), String.valueOf(lib3c_widgets.getWidgetScaleTheme(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_TEXT_COLOR), String.format("#%08X", lib3c_widgets.getWidgetTextColor(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_EST_RT_COLOR), String.format("#%08X", lib3c_widgets.getWidgetEstRTColor(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_EST_CUR_COLOR), String.format("#%08X", lib3c_widgets.getWidgetEstCurColor(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_EST_AVG_COLOR), String.format("#%08X", lib3c_widgets.getWidgetEstAvgColor(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_TOP), String.valueOf(lib3c_widgets.getWidgetTop(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_TOP_RIGHT), String.valueOf(lib3c_widgets.getWidgetTopRight(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_LABEL_TEXT), lib3c_widgets.getWidgetCustomLabel(context, widget_id));
        editor.putCached(getString(R.string.PREFSKEY_TOGGLE_ICON_THEME), String.valueOf(lib3c_widgets.getToggleIconTheme(context, widget_id)));
        editor.putBoolean(getString(R.string.PREFSKEY_WIDGET_GFX_LEGEND), lib3c_widgets.getWidgetGraphLegend(context, widget_id));
        editor.putBoolean(getString(R.string.PREFSKEY_WIDGET_GFX_GRID), lib3c_widgets.getWidgetGraphGrid(context, widget_id));
        editor.putCached(getString(R.string.PREFSKEY_SINGLE_WIDGET_ICON_BOTTOM), String.valueOf(lib3c_widgets.getSingleWidgetIconBottom(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_SINGLE_WIDGET_ICON_TOP), String.valueOf(lib3c_widgets.getSingleWidgetIconTop(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_GAUGE), String.valueOf(lib3c_widgets.getWidgetSingleGauge(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_GAUGE_CENTER), String.valueOf(lib3c_widgets.getWidgetSingleCenter(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_PADDING_BOTTOM), String.valueOf(lib3c_widgets.getWidgetPaddingBottom(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_PADDING_TOP), String.valueOf(lib3c_widgets.getWidgetPaddingTop(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_GAUGE_SIZE), String.valueOf(lib3c_widgets.getWidgetGaugeSize(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_EMPTY_GAUGE_SIZE), String.valueOf(lib3c_widgets.getWidgetEmptyGaugeSize(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_QUALITY), String.valueOf(lib3c_widgets.getWidgetQuality(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_GAUGE_CENTER2), String.valueOf(lib3c_widgets.getWidgetSingleCenter2(context, widget_id)));
        // Screen keys number the toggle slots from 1 to 10, while the per-widget getter takes a
        // zero-based index, so slot i is written to key suffix i + 1.
        for (int i = 0; i < 10; i++)
            editor.putCached(getResources().getString(R.string.PREFSKEY_TOGGLE_TYPES) + (i + 1), lib3c_widgets.getToggle(context, widget_id, i));
        for (int i2 = 0; i2 < 5; i2++) {
            // The five single colors and percents are stored as ints under keys numbered 1 to 5,
            // not as hex strings like the colors above.
            editor.putInt(getResources().getString(R.string.PREFSKEY_SINGLE_COLORS) + + (i2 + 1), lib3c_widgets.getSingleColor(context, widget_id, i2));
            editor.putInt(getResources().getString(R.string.PREFSKEY_SINGLE_PERCENT_COLORS) + (i2 + 1), lib3c_widgets.getSinglePercent(context, widget_id, i2));
        }
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_LABEL_COLOR), String.valueOf(lib3c_widgets.getWidgetLabelColor(context, widget_id)));
        editor.putCached(getString(R.string.PREFSKEY_WIDGET_BG_COLOR), String.valueOf(lib3c_widgets.getWidgetBGColor(context, widget_id)));
        // Stores the snapshot just before committing, so it describes exactly the settings that
        // were copied into the screen keys.
        widget_id_data = builder.toString();
        AppHelper.commitEditor(editor);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Keeps the application context rather than the activity, so the stored context does not
        // hold on to the activity. It is set before super.onCreate runs.
        context = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the open previews and the gallery when the fragment is destroyed. Nulling wg
        // keeps later refresh calls from reaching a recycled gallery.
        removeLastWidgetPreview();
        for (lib3c_widgets_preview openPreview : previews) openPreview.recycle();
        previews.clear();
        if (wg != null) {
            wg.recycle();
            wg = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        new BackgroundTask4<Void, Void, Void>() {
            // The count is read when the task is built, before any background work starts. Both
            // hooks use it to decide whether there is anything to flush.
            final int updatedCount = widget_updated.size();
            // A copy of the shared list taken at the same moment, so the loop does not run over
            // the shared list directly while other code may add ids to it.
            final ArrayList<Integer> updatedWidgets = new ArrayList<>(widget_updated);

            @Override
            public Void doInBackground(Void... args) {
                if (updatedCount > 0) {
                    // Connects to the widget service only when there are changed ids. The
                    // connection is released once after the loop.
                    WidgetsServiceConnection deathRecipient = WidgetsServiceConnection.connect(lib3c_widget_base_prefs.this.context);
                    // Iterates over the copy taken when the task was created.
                    for (int i = 0, size = updatedWidgets.size(); i < size; ++i) {
                        int id = updatedWidgets.get(i);
                        // Skips the -1 placeholder and skips everything when no connection could
                        // be made. The ids are then cleared in onPostExecute all the same.
                        if (id != -1 && deathRecipient != null) {
                            try {
                                WidgetsInterface service = (WidgetsInterface) deathRecipient.service;
                                // Errors from the service call are swallowed one id at a time, so
                                // one failing widget does not stop updates for the others.
                                if (service != null)
                                    service.updateWidgetSettings(id);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    WidgetsServiceConnection.disconnect(lib3c_widget_base_prefs.this.getActivity(), deathRecipient);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // Widget state is refreshed after every pause, whether or not any ids were
                // flushed.
                new lib3c_widgets_receiver().updateState(lib3c_widget_base_prefs.this.context);
                // Removes only the ids that were copied when the task was created, so ids added
                // meanwhile stay for the next flush.
                if (updatedCount > 0) widget_updated.removeAll(updatedWidgets);
            }
        }.execute();
        super.onPause();
    }

    /**
     * Refreshes only the newest preview, meaning the last one added. When no preview is open, the
     * gallery's current preview is refreshed instead.
     */
    public void refreshWidgetPreview() {
        int previewsSize = previews.size();
        if (previewsSize != 0) {
            lib3c_widgets_preview lastPreview = previews.get((previewsSize - 1));
            if (lastPreview != null) lastPreview.refreshView();
        } else if (wg != null) wg.refreshCurrentPreview();
    }

    /**
     * A null argument removes nothing but still refreshes the preview that is now on top. The
     * removed preview is recycled, so the caller must not use it afterwards.
     */
    public void removeWidgetPreview(lib3c_widgets_preview widgetPreview) {
        if (widgetPreview != null) {
            previews.remove(widgetPreview);
            widgetPreview.recycle();
        }

        int previewsSize = previews.size();
        if (previewsSize != 0) {
            // After removal, the new last preview is refreshed. With no previews left, the gallery
            // is refreshed instead.
            previews.get((previewsSize - 1)).refreshView();
        } else if (wg != null) wg.refreshCurrentPreview();
    }

    @SuppressLint("CommitPrefEdits")
    public void saveWidgetPreferences() {
        // Saving needs a selected widget. Without one it returns before writing anything or
        // marking anything updated.
        if (widget_id == -1) return;

        PreferenceEditor editor = AppHelper.newEditor();
        int indx = 1;
        // Store the set toggles (those not starting with "-1") compacted from index 1
        for (int i = 0; i < 10; i++) {
            String val = lib3c_widgets.getToggle(context, widget_id, i);
            // A slot whose value starts with "-1" is treated as empty and skipped. For example,
            // slots ["a","-1","b", then all "-1"] are written as _1_ = "a" and _2_ = "b", leaving
            // indx at 3.
            if (!val.startsWith("-1")) {
                editor.putCached(getResources().getString(R.string.PREFSKEY_TOGGLE_TYPES) + "_" + indx + "_" + widget_id, val);
                indx++;
            }
        }
        // Deletes the keys from indx up to 10, so toggles left from an earlier, longer save do not
        // remain after compacting. Continuing the example, keys _3_ through _10_ are removed.
        for (int i = indx; i < 11; i++) editor.remove(getResources().getString(R.string.PREFSKEY_TOGGLE_TYPES) + "_" + i + "_" + widget_id);
        AppHelper.commitEditor(editor);
        // Marks the widget updated only when its config differs from the snapshot taken at load.
        // onPause then pushes the change to the widget service.
        if (!widget_id_data.equals(getWidgetConfigString(widget_id)))
            setWidgetUpdated(widget_id);
    }

    public void setWidgetConfigString(int widget_id, String configuration) {
        // The field indices below follow the order written by getWidgetConfig. Values are read by
        // position, so the string must have been produced with the same layout.
        String[] config = AppHelper.splitString(configuration, '|');
        try {
            // Any parse error or missing index throws and lands in the catch below. Settings
            // already applied before the failing field stay applied, and the save and reload steps
            // are skipped.
            lib3c_widgets.setWidgetShowLabelBg(context, widget_id, Boolean.parseBoolean(config[0]));
            lib3c_widgets.setWidgetShowPercent(context, widget_id, Boolean.parseBoolean(config[1]));
            lib3c_widgets.setToggle(context, widget_id, config[2]);
            lib3c_widgets.setWidgetShortcut(context, widget_id, Integer.parseInt(config[3]));
            lib3c_widgets.setWidgetBg(context, widget_id, Integer.parseInt(config[4]));
            lib3c_widgets.setWidgetBottom(context, widget_id, config[5]);
            lib3c_widgets.setWidgetBottomRight(context, widget_id, config[6]);
            lib3c_widgets.setWidgetCenter(context, widget_id, config[7]);
            lib3c_widgets.setWidgetChargeColor(context, widget_id, Integer.parseInt(config[8]));
            lib3c_widgets.setWidgetDischargeColor(context, widget_id, Integer.parseInt(config[9]));
            lib3c_widgets.setWidgetGraphColor(context, widget_id, Integer.parseInt(config[10]));
            lib3c_widgets.setWidgetGraph2Color(context, widget_id, Integer.parseInt(config[11]));
            lib3c_widgets.setWidgetFontSize(context, widget_id, config[12]);
            lib3c_widgets.setWidgetGraphType(context, widget_id, Integer.parseInt(config[13]));
            lib3c_widgets.setWidgetIcon(context, widget_id, Integer.parseInt(config[14]));
            lib3c_widgets.setWidgetIconTop(context, widget_id, Integer.parseInt(config[15]));
            lib3c_widgets.setWidgetShowLabel(context, widget_id, Integer.parseInt(config[16]));
            lib3c_widgets.setWidgetShortcutLabel(context, widget_id, Integer.parseInt(config[17]));
            lib3c_widgets.setWidgetLeft(context, widget_id, config[18]);
            lib3c_widgets.setWidgetRight(context, widget_id, config[19]);
            lib3c_widgets.setWidgetScaleTheme(context, widget_id, config[20]);
            lib3c_widgets.setWidgetTextColor(context, widget_id, Integer.parseInt(config[21]));
            lib3c_widgets.setWidgetEstRTColor(context, widget_id, Integer.parseInt(config[22]));
            lib3c_widgets.setWidgetEstCurColor(context, widget_id, Integer.parseInt(config[23]));
            lib3c_widgets.setWidgetEstAvgColor(context, widget_id, Integer.parseInt(config[24]));
            lib3c_widgets.setWidgetTop(context, widget_id, config[25]);
            lib3c_widgets.setWidgetTopRight(context, widget_id, config[26]);
            // Toggle slot i is read from index 27 + i, so slots 0 to 9 come from indices 27 to 36.
            for (int i = 0; i < 10; i++) lib3c_widgets.setToggle(context, widget_id, i, config[i + 27]);
            Log.e("3c.widgets", "Loading widget configuration size " + config.length);
            // The later fields are only read when at least 61 values exist, that is indices up to
            // 60. Shorter strings import only indices 0 to 36, and the remaining settings keep
            // their current values.
            if (config.length > 60) {
                lib3c_widgets.setWidgetCustomLabel(context, widget_id, config[37]);
                lib3c_widgets.setToggleIconTheme(context, widget_id, Integer.parseInt(config[38]));
                lib3c_widgets.setWidgetGraphLegend(context, widget_id, Boolean.parseBoolean(config[39]));
                // Index 40 holds the widget id the config was exported from. Its graph history is
                // imported into this widget.
                int history = Integer.parseInt(config[40]);
                lib3c_widget_gfx_table table = new lib3c_widget_gfx_table(context);
                table.importHistory(widget_id, history);
                lib3c_widgets.setWidgetPaddingTop(context, widget_id, Integer.parseInt(config[41]));
                lib3c_widgets.setWidgetPaddingBottom(context, widget_id, Integer.parseInt(config[42]));
                lib3c_widgets.setSingleWidgetIconBottom(context, widget_id, Integer.parseInt(config[43]));
                lib3c_widgets.setSingleWidgetIconTop(context, widget_id, Integer.parseInt(config[44]));
                lib3c_widgets.setWidgetSingleCenter(context, widget_id, config[45]);
                lib3c_widgets.setWidgetSingleGauge(context, widget_id, config[46]);
                lib3c_widgets.setSingleWidgetGaugeSize(context, widget_id, Integer.parseInt(config[47]));
                lib3c_widgets.setSingleWidgetEmptyGaugeSize(context, widget_id, Integer.parseInt(config[48]));
                lib3c_widgets.setWidgetQuality(context, widget_id, Integer.parseInt(config[49]));
                for (int i = 0; i < 5; i++) {
                    // Pair i is read from 50 + 2i and 51 + 2i. For example, i = 4 reads the color
                    // at index 58 and the percent at index 59.
                    lib3c_widgets.setSingleColor(context, widget_id, i, Integer.parseInt(config[50 + i * 2]));
                    lib3c_widgets.setSinglePercent(context, widget_id, i, Integer.parseInt(config[51 + i * 2]));
                }
                lib3c_widgets.setWidgetSingleCenter2(context, widget_id, config[60]);
                // Label color and background color come last, each guarded by its own length
                // check. A 62-value string sets the label color but not the background color.
                if (config.length > 61) {
                    lib3c_widgets.setWidgetLabelColor(context, widget_id, Integer.parseInt(config[61]));
                    if (config.length > 62) {
                        lib3c_widgets.setWidgetBGColor(context, widget_id, Integer.parseInt(config[62]));
                    }
                }
            }
            // Saves first, so the imported config is compared against the old snapshot and the
            // widget is marked updated. The reload then copies the imported values into the screen
            // keys and takes a new snapshot.
            saveWidgetPreferences();
            loadWidgetPreferences();
        } catch (Exception e) {
            Log.e("3c.widgets", "Failed to load widget configuration", e);
        }
    }
}
