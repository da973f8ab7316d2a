/*
 * Builds and drives the settings screen for one home-screen widget instance, identified by the
 * inherited widget_id. onCreatePreferences picks a preference XML from the widget provider's
 * initial layout and hands the screen to the matching create method. That method fills summaries
 * from the stored slot values, wires the click handlers and ends by calling
 * createWidgetPreferences for the options all layouts share. A click opens a selection dialog
 * whose callback writes the new data type through lib3c_widgets, updates the summary, may prompt
 * for a helper app through checkSystemAPKforDataType, and redraws the preview. Graph slots are
 * instead written on a background task that also clears stored graph history and tells the widgets
 * service to reload.
 */
package lib3c.widgets.prefs;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.core.AppInfoUtils;
import app.core.BackgroundTask4;
import app.core.ConfirmDialog;
import app.core.WidgetsServiceConnection;
import app.core.DialogClickListener;
import app.core.LogTags;
import app.core.WidgetsInterface;

import ccc71.at.widgets.at_widget_graph_2x1;

import lib3c.lib3c_root;
import lib3c.ui.install_helper.lib3c_install_helper;
import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.ui.settings.prefs.lib3c_switch_preference;
import lib3c.ui.shortcuts.lib3c_shortcut_create;
import lib3c.widgets.R;
import lib3c.widgets.db.lib3c_widget_gfx_table;
import lib3c.widgets.dialogs.lib3c_dialog_widget_selection;
import lib3c.widgets.lib3c_widgets;

public class lib3c_widget_content_prefs extends lib3c_widget_base_prefs {
    /**
     * Hosting settings activity, cast from getActivity in onCreatePreferences. Methods that take
     * no setting parameter (the left and right scales, shortcut clicks, checkSystemAPKforDataType,
     * onActivityResult) read this field, so they rely on that assignment having run; most other
     * methods shadow it with a parameter of the same name.
     */
    protected lib3c_ui_settings setting;
    /**
     * Preview view found in onCreateView and handed back to removeWidgetPreview in onDestroyView.
     */
    lib3c_widgets_preview wp;
    /**
     * Request code passed to startActivityForResult for the click shortcut and matched in
     * onActivityResult.
     */
    public final int RESULT_WIDGET_SHORTCUT = 2;
    /**
     * Request code for the label shortcut; the handler for this code stores the id but does not
     * refresh the preview.
     */
    public final int RESULT_WIDGET_SHORTCUT_LABEL = 4;

    ////////////////////////////////// 1x1

    private void setWidget1x1Top(lib3c_ui_settings setting, Preference pref, int value) {
        String numValue = String.valueOf(value);
        // The store is written and the helper-app check runs only when the pick differs from the
        // stored value; the preview is refreshed either way.
        if (lib3c_widgets.getWidgetTop(setting, widget_id) != value) {
            // set the widget data
            lib3c_widgets.setWidgetTop(setting, widget_id, numValue);
            // The summary is read back from storage rather than built from value, so it names what
            // lib3c_widgets actually kept.
            pref.setSummary(lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetTop(setting, widget_id)));
            checkSystemAPKforDataType(value);
        }
        refreshWidgetPreview(); // refresh UI
    }

    /**
     * Opens the picker preselected with the stored top value, and its callback passes the chosen
     * id to setWidget1x1Top. Returning true tells the preference framework the click was handled.
     */
    private boolean showWidget1x1TopDialog(lib3c_ui_settings setting, Preference key, Preference pref) {
        lib3c_dialog_widget_selection picker = new lib3c_dialog_widget_selection(setting, (String) pref.getTitle(),
                lib3c_widgets.getWidgetTop(setting, widget_id));
        // Top, bottom and 2x1 pickers offer both the empty and the remove entries; the 1x1 center
        // picker offers an icon entry instead of remove.
        picker.allowNothing().allowRemove();
        picker.setOnWidgetSelected(selected -> setWidget1x1Top(setting, pref, selected));
        picker.show();
        return true;
    }

    /**
     * Same flow as setWidget1x1Top, applied to the bottom slot.
     */
    private void setWidget1x1Bottom(lib3c_ui_settings setting, Preference pref, int val) {
        String numValue = String.valueOf(val);
        if (lib3c_widgets.getWidgetBottom(setting, widget_id) != val) {
            lib3c_widgets.setWidgetBottom(setting, widget_id, numValue);
            pref.setSummary(lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetBottom(setting, widget_id)));
            checkSystemAPKforDataType(val);
        }
        refreshWidgetPreview(); // refresh UI
    }

    private boolean showWidget1x1BottomDialog(lib3c_ui_settings setting, Preference key, Preference pref) {
        lib3c_dialog_widget_selection picker = new lib3c_dialog_widget_selection(setting, (String) pref.getTitle(),
                lib3c_widgets.getWidgetBottom(setting, widget_id));
        picker.allowNothing().allowRemove();
        picker.setOnWidgetSelected(selected -> setWidget1x1Bottom(setting, pref, selected));
        picker.show();
        return true;
    }

    private void setWidget1x1Center(lib3c_ui_settings setting, Preference pref, int val) {
        String numValue = String.valueOf(val);
        if (lib3c_widgets.getWidgetCenter(setting, widget_id) != val) {
            lib3c_widgets.setWidgetCenter(setting, widget_id, numValue);
            // The 1x1 center slot is stored one above the data type. A stored value of 0 or less
            // shows the default center summary, while a pick of 5 is stored as 5, named as type 4
            // and checked as type 4.
            if (val > 0) {
                pref.setSummary(lib3c_widgets.getWidgetName(setting, val - 1));
            } else {
                pref.setSummary(R.string.prefs_summary_widget_center);
            }
            checkSystemAPKforDataType(Integer.parseInt(numValue) - 1); // don't forget the shift by one
        }
        refreshWidgetPreview(); // refresh UI
    }

    private boolean showWidget1x1CenterDialog(lib3c_ui_settings setting, Preference key, Preference pref) {
        lib3c_dialog_widget_selection picker = new lib3c_dialog_widget_selection(setting, (String) pref.getTitle(),
                lib3c_widgets.getWidgetCenter(setting, widget_id));
        // An icon entry is added here; how the picker encodes it in the returned value is decided
        // by the dialog class.
        picker.allowIcon().allowNothing();
        picker.setOnWidgetSelected(selected -> setWidget1x1Center(setting, pref, selected));
        picker.show();
        return true;
    }

    ////////////////////////////////// 2x1
    
    private void setWidget2x1TopRight(lib3c_ui_settings setting, Preference pref, int value) {
        String numValue = String.valueOf(value);
        // The 2x1 slots store and check the picked value as is, with none of the shift by one used
        // by the 1x1 center.
        if (lib3c_widgets.getWidgetTopRight(setting, widget_id) != value) {
            lib3c_widgets.setWidgetTopRight(setting, widget_id, numValue);
            pref.setSummary(lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetTopRight(setting, widget_id)));
            checkSystemAPKforDataType(value);
        }
        refreshWidgetPreview(); // refresh UI
    }

    private boolean showWidget2x1TopRightDialog(lib3c_ui_settings setting, Preference key, Preference pref) {
        lib3c_dialog_widget_selection picker = new lib3c_dialog_widget_selection(setting, (String) pref.getTitle(),
                lib3c_widgets.getWidgetTopRight(setting, widget_id));
        picker.allowNothing().allowRemove();
        picker.setOnWidgetSelected(selected -> setWidget2x1TopRight(setting, pref, selected));
        picker.show();
        return true;
    }

    private void setWidget2x1BottomRight(lib3c_ui_settings setting, Preference pref, int value) {
        String numValue = String.valueOf(value);
        if (lib3c_widgets.getWidgetBottomRight(setting, widget_id) != value) {
            lib3c_widgets.setWidgetBottomRight(setting, widget_id, numValue);
            pref.setSummary(lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetBottomRight(setting, widget_id)));
            checkSystemAPKforDataType(value);
        }
        refreshWidgetPreview(); // refresh UI
    }

    private boolean showWidget2x1BottomRightDialog(lib3c_ui_settings setting, Preference key, Preference pref) {
        lib3c_dialog_widget_selection picker = new lib3c_dialog_widget_selection(setting, (String) pref.getTitle(),
                lib3c_widgets.getWidgetBottomRight(setting, widget_id));
        picker.allowNothing().allowRemove();
        picker.setOnWidgetSelected(selected -> setWidget2x1BottomRight(setting, pref, selected));
        picker.show();
        return true;
    }

    private void setWidget2x1TopLeft(lib3c_ui_settings setting, Preference pref, int value) {
        String numValue = String.valueOf(value);
        // The top-left slot is compared and shown through getWidgetTopLeft but written with
        // setWidgetTop; the graph widget's top slot uses the same pair.
        if (lib3c_widgets.getWidgetTopLeft(setting, widget_id) != value) {
            lib3c_widgets.setWidgetTop(setting, widget_id, numValue);
            pref.setSummary(lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetTopLeft(setting, widget_id)));
            checkSystemAPKforDataType(value);
        }
        refreshWidgetPreview(); // refresh UI
    }

    private boolean showWidget2x1TopLeftDialog(lib3c_ui_settings setting, Preference key, Preference pref) {
        lib3c_dialog_widget_selection picker = new lib3c_dialog_widget_selection(setting, (String) pref.getTitle(),
                lib3c_widgets.getWidgetTopLeft(setting, widget_id));
        picker.allowNothing().allowRemove();
        picker.setOnWidgetSelected(selected -> setWidget2x1TopLeft(setting, pref, selected));
        picker.show();
        return true;
    }

    private void setWidget2x1BottomLeft(lib3c_ui_settings setting, Preference pref, int value) {
        String numValue = String.valueOf(value);
        // Likewise, the bottom-left slot is compared and shown through getWidgetBottomLeft and
        // written with setWidgetBottom.
        if (lib3c_widgets.getWidgetBottomLeft(setting, widget_id) != value) {
            lib3c_widgets.setWidgetBottom(setting, widget_id, numValue);
            pref.setSummary(lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetBottomLeft(setting, widget_id)));
            checkSystemAPKforDataType(value);
        }
        refreshWidgetPreview(); // refresh UI
    }

    private boolean showWidget2x1BottomLeftDialog(lib3c_ui_settings setting, Preference key, Preference pref) {
        lib3c_dialog_widget_selection picker = new lib3c_dialog_widget_selection(setting, (String) pref.getTitle(),
                lib3c_widgets.getWidgetBottomLeft(setting, widget_id));
        picker.allowNothing().allowRemove();
        picker.setOnWidgetSelected(selected -> setWidget2x1BottomLeft(setting, pref, selected));
        picker.show();
        return true;
    }

    private void setWidget2x1Center(lib3c_ui_settings setting, Preference pref, int value) {
        String numValue = String.valueOf(value);
        // The 2x1 center value is stored and checked without the shift by one that the 1x1 center
        // uses.
        if (lib3c_widgets.getWidgetCenter(setting, widget_id) != value) {
            lib3c_widgets.setWidgetCenter(setting, widget_id, numValue);
            pref.setSummary(lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetCenter(setting, widget_id)));
            checkSystemAPKforDataType(Integer.parseInt(numValue));
        }
        refreshWidgetPreview(); // refresh UI
    }

    private boolean showWidget2x1CenterDialog(lib3c_ui_settings setting, Preference key, Preference pref) {
        lib3c_dialog_widget_selection picker = new lib3c_dialog_widget_selection(setting, (String) pref.getTitle(),
                lib3c_widgets.getWidgetCenter(setting, widget_id));
        picker.allowNothing().allowRemove();
        picker.setOnWidgetSelected(selected -> setWidget2x1Center(setting, pref, selected));
        picker.show();
        return true;
    }

    ////////////////////////////////// graph widget

    private void showGraphDialogTopLeftSetter(lib3c_ui_settings setting,
                                              lib3c_switch_preference widget_secondary_graph, Preference widgetBottomRight, Preference widgetTopRight,
                                              int widget_data_id) {
        final String type = String.valueOf(widget_data_id);
        // When the stored top already equals the pick, nothing runs: no history clear, no service
        // call and no preview refresh.
        if (lib3c_widgets.getWidgetTopLeft(setting, widget_id) != widget_data_id) {
            // set the widget data
            new BackgroundTask4<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    // reset graph data
                    lib3c_widget_gfx_table table = new lib3c_widget_gfx_table(setting);
                    table.clearHistory(widget_id);
                    table.close();

                    lib3c_widgets.setWidgetTop(setting, widget_id, type);
                    WidgetsServiceConnection dr = WidgetsServiceConnection.connect(setting);
                    // The connection or its service can be absent; in that case only the
                    // notification is skipped and the stored value stays written.
                    if (dr != null && dr.service != null)
                        try {
                            ((WidgetsInterface) dr.service).updateWidgetSettings(widget_id);
                        } catch (RemoteException re) {
                        }
                    WidgetsServiceConnection.disconnect(setting, dr);

                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    boolean is_graph = true;

                    // Type 19 is treated as non-graph along with any type that isGraphableType
                    // rejects. A non-graph top forces the secondary graph switch off and disables
                    // it.
                    if (widget_data_id == 19 || !at_widget_graph_2x1.isGraphableType(widget_data_id))
                        is_graph = false;

                    if (!is_graph) {
                        if (widget_secondary_graph != null) {
                            widget_secondary_graph.setChecked(false);
                            widget_secondary_graph.setEnabled(false);
                        }
                    } else {
                        // enable secondary graph if selecting graph is possible
                        if (widget_secondary_graph != null) {
                            widget_secondary_graph.setEnabled(true);
                        }
                        // Only the graph case re-enables the bottom preference; the non-graph case
                        // leaves its enabled state unchanged.
                        if (widgetBottomRight != null) {
                            widgetBottomRight.setEnabled(true);
                        }
                    }
                    // widgetTopRight receives the clicked top preference from showGraphOnlyDialog,
                    // so this line refreshes the top summary.
                    widgetTopRight.setSummary(lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetTopLeft(setting, widget_id)));
                    refreshWidgetPreview(); // refresh UI
                    // This may start an activity or open a dialog, so it runs on the main thread.
                    checkSystemAPKforDataType(widget_data_id);
                }
            }.execute();

        }
    }

    /**
     * The picker is limited to graphic types. The callback reorders its arguments so that
     * secondary, bottomleft and the clicked pref fill the setter's widget_secondary_graph,
     * widgetBottomRight and widgetTopRight parameters.
     */
    private boolean showGraphOnlyDialog(lib3c_ui_settings setting, Preference pref, lib3c_switch_preference secondary, Preference bottomleft,
                                        Preference clicked) {
        int value = lib3c_widgets.getWidgetTopLeft(setting, widget_id);
        lib3c_dialog_widget_selection picker = new lib3c_dialog_widget_selection(setting, (String) pref.getTitle(), value);
        picker.onlyGraphic();
        picker.setOnWidgetSelected(selected -> showGraphDialogTopLeftSetter(setting, secondary, bottomleft, pref, selected));
        picker.show();
        return true;
    }

    /**
     * Toggling the secondary switch flips the stored bottom value between its plain and encoded
     * forms with -2 - x, which undoes itself: enabling turns a stored -9 into 7, and disabling
     * turns 7 into -9. A stored -1 is left alone either way. Each branch converts only when the
     * value is in the other form, so repeated toggles never double-convert.
     */
    private boolean setWidgetBottomGraphEnabled(lib3c_ui_settings setting, lib3c_switch_preference pref, Preference changed, Object newValue) {
        boolean is_enable = (boolean) newValue;
        int showGraph = lib3c_widgets.getWidgetBottom(setting, widget_id);
        if (is_enable) {
            if (showGraph < -1)
                lib3c_widgets.setWidgetBottom(setting, widget_id, String.valueOf(-2 - showGraph));
        } else {
            if (showGraph > -1)
                lib3c_widgets.setWidgetBottom(setting, widget_id, String.valueOf(-2 - showGraph));
        }
        // pref is the switch itself here, so the switch's summary is refreshed. Returning true
        // lets the framework keep the new checked state.
        pref.setSummary(lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetBottom(setting, widget_id)));
        refreshWidgetPreview(); // refresh UI
        return true;
    }

    /**
     * Bottom-left graph slot. The secondary switch is first enabled or disabled from the stored
     * top type and the picked type. The pick is then stored plain while the switch is on, and
     * encoded as -2 - id while it is off.
     */
    private void setGraphBottomLeft(lib3c_ui_settings setting, lib3c_switch_preference secondary, Preference bottomleft, int widget_data_id) {
        // enable secondary graph if selecting graph is possible
        boolean is_graph = true;
        if (lib3c_widgets.getWidgetTop(setting, widget_id) == 19 || !at_widget_graph_2x1.isGraphableType(widget_data_id))
            is_graph = false;
        if (!is_graph) {
            if (secondary != null) {
                secondary.setChecked(false);
                secondary.setEnabled(false);
            }
        } else {
            if (secondary != null) {
                secondary.setEnabled(true);
            }
        }

        final String type;

        // handle double graph
        if (secondary != null && !secondary.isChecked() && (widget_data_id != -1)) {
            type = String.valueOf(-2 - widget_data_id);
        } else {
            type = String.valueOf(widget_data_id);
        }

        // The comparison uses the raw pick rather than the possibly encoded type.
        if (lib3c_widgets.getWidgetBottomLeft(setting, widget_id) != widget_data_id) {
            new BackgroundTask4<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    // reset graph data
                    lib3c_widget_gfx_table table = new lib3c_widget_gfx_table(setting);
                    table.clearHistory(widget_id);
                    table.close();

                    lib3c_widgets.setWidgetBottom(setting, widget_id, type);
                    WidgetsServiceConnection dr = WidgetsServiceConnection.connect(setting);
                    if (dr != null && dr.service != null)
                        try {
                            ((WidgetsInterface) dr.service).updateWidgetSettings(widget_id);
                        } catch (RemoteException re) {
                        }
                    WidgetsServiceConnection.disconnect(setting, dr);

                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    // bottomleft is the clicked bottom preference passed in by
                    // showGraphBottomLeftDialog.
                    bottomleft.setSummary(lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetBottomLeft(setting, widget_id)));
                    refreshWidgetPreview(); // refresh UI
                    checkSystemAPKforDataType(widget_data_id);
                }
            }.execute();

        }
    }

    private boolean showGraphBottomLeftDialog(lib3c_ui_settings setting, Preference pref, lib3c_switch_preference secondary,
                                              Preference bottomleft) {
        int value = lib3c_widgets.getWidgetBottomLeft(setting, widget_id);
        // The picker needs the plain id, so an encoded value is decoded before preselecting. For
        // example, a stored -9 preselects 7, and -1 passes through unchanged.
        if (value < -1)
            value = -2 - value; // stored negated while the secondary graph is off
        lib3c_dialog_widget_selection picker = new lib3c_dialog_widget_selection(setting, (String) pref.getTitle(), value);
        picker.allowNothing();
        // The clicked preference fills setGraphBottomLeft's bottomleft argument;
        // createWidgetGraphPreferences passes the same bottom preference for both of this method's
        // preference parameters.
        picker.setOnWidgetSelected(selected -> setGraphBottomLeft(setting, secondary, pref, selected));
        picker.show();
        return true;
    }

    ////////////////////////////////// widget
    
    private boolean setWidgetShowPercent(Preference pref, Object newValue) {
        // newValue is the switch's new state, and returning true lets the framework keep it.
        boolean per_ok = (Boolean) newValue;
        lib3c_widgets.setWidgetShowPercent(setting, widget_id, per_ok);
        refreshWidgetPreview(); // refresh UI
        return true;
    }

    /**
     * Opens the shortcut creator preloaded with the current click shortcut id. The chosen id comes
     * back through onActivityResult under RESULT_WIDGET_SHORTCUT. A failure to start is only
     * logged, and false is returned on both paths.
     */
    private boolean onWidgetShortcutClick(Preference pref) {
        try {
            Intent i = new Intent(setting, lib3c_shortcut_create.class);
            i.setAction(Intent.ACTION_CREATE_SHORTCUT);
            i.putExtra("no.input", true);
            i.putExtra("ccc71.shortcut.ID", lib3c_widgets.getWidgetShortcut(setting, widget_id));
            i.putExtra("title", R.string.prefs_title_widget_click);
            i.putExtra("no.theming", true);
            startActivityForResult(i, RESULT_WIDGET_SHORTCUT);
        } catch (Exception e) {
            Log.e("3c.widgets", "Error loading shortcut creation", e);
        }
        return false;
    }

    /**
     * Same flow as onWidgetShortcutClick, for the label shortcut; the result is answered under
     * RESULT_WIDGET_SHORTCUT_LABEL.
     */
    private boolean onWidgetLabelShortcutClick(Preference pref) {
        try {
            Intent i = new Intent(setting, lib3c_shortcut_create.class);
            i.setAction(Intent.ACTION_CREATE_SHORTCUT);
            i.putExtra("no.input", true);
            i.putExtra("ccc71.shortcut.ID", lib3c_widgets.getWidgetShortcutLabel(setting, widget_id));
            i.putExtra("title", R.string.prefs_title_widget_label_click);
            i.putExtra("no.theming", true);
            startActivityForResult(i, RESULT_WIDGET_SHORTCUT_LABEL);
        } catch (Exception e) {
            Log.e("3c.widgets", "Error loading shortcut creation", e);
        }

        return false;
    }

    private void setWidgetLeft(int value) {
        String numValue = String.valueOf(value);
        // The left scale slot uses the field setting and stores the pick as is; only the
        // helper-app check gets the pick minus one.
        if (lib3c_widgets.getWidgetLeft(setting, widget_id) != value) {
            lib3c_widgets.setWidgetLeft(setting, widget_id, numValue); // don't forget the shift by one
            checkSystemAPKforDataType(value - 1);
        }
        refreshWidgetPreview(); // refresh UI
    }

    // interfaced with preference framework
    private boolean showWidgetLeftDialog(Preference key, Preference pref) {
        lib3c_dialog_widget_selection picker = new lib3c_dialog_widget_selection(setting, (String) pref.getTitle(),
                lib3c_widgets.getWidgetLeft(setting, widget_id));
        // The left and right pickers show only scale types plus the empty entry.
        picker.allowNothing().onlyScales();
        picker.setOnWidgetSelected(selected -> setWidgetLeft(selected));
        picker.show();
        return true;
    }

    private void setWidgetRight(int value) {
        String numValue = String.valueOf(value);
        // Same flow as setWidgetLeft, for the right scale slot.
        if (lib3c_widgets.getWidgetRight(setting, widget_id) != value) {
            lib3c_widgets.setWidgetRight(setting, widget_id, numValue); // don't forget the shift by one
            checkSystemAPKforDataType(value - 1);
        }
        refreshWidgetPreview(); // refresh UI
    }

    // interfaced with preference framework
    private boolean showWidgetRightDialog(Preference key, Preference pref) {
        lib3c_dialog_widget_selection picker = new lib3c_dialog_widget_selection(setting, (String) pref.getTitle(),
                lib3c_widgets.getWidgetRight(setting, widget_id));
        picker.allowNothing().onlyScales();
        picker.setOnWidgetSelected(selected -> setWidgetRight(selected));
        picker.show();
        return true;
    }

    ////////////////////////////////// single widget
    
    private void setSingleGauge(lib3c_ui_settings setting, Preference pref, int value) {
        String numValue = String.valueOf(value);
        // Gauge values are stored shifted by one, so both the summary and the helper-app check use
        // the stored value minus one.
        if (lib3c_widgets.getWidgetSingleGauge(setting, widget_id) != value) {
            // set the widget data
            lib3c_widgets.setWidgetSingleGauge(setting, widget_id, numValue);
            pref.setSummary(lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetSingleGauge(setting, widget_id) - 1));
            checkSystemAPKforDataType(Integer.parseInt(numValue) - 1);
            // and the associated icon if relevant
            int mapping[][] = {{0, 3}, {42, 10}, {43, 10}, {1, 3}, {6, 21}, {3, 3},
                    {27, 13}, {2, 13}, {4, 13}, {5, 13}, {12, 13}, {40, 13},
                    {9, 13}, {10, 13}, {11, 13}, {13, 13}, {41, 13}, {
                            14, 128},
                    {8, 3}, {18, 128}, {101, 128}, {102, 128}};

            // Each mapping pair links a data type to a bottom icon id. The first pair whose type
            // equals the pick minus one sets the icon, so a pick of 43 gives type 42 and icon 10.
            // Types not listed keep the current icon, and any exception raised while parsing or
            // storing is dropped.
            try {
                int val = Integer.parseInt(numValue) - 1; // don't forget the shift by one
                for (int i = 0; i < mapping.length; ++i)
                    if (mapping[i][0] == val) {
                        lib3c_widgets.setSingleWidgetIconBottom(setting, widget_id, mapping[i][1]);
                        break;
                    }
            } catch (Exception e) {
            }
        }
        refreshWidgetPreview(); // refresh UI
    }

    private boolean showSingleGaugeDialog(lib3c_ui_settings setting, Preference key, Preference pref) {
        lib3c_dialog_widget_selection picker = new lib3c_dialog_widget_selection(setting, (String) pref.getTitle(),
                lib3c_widgets.getWidgetSingleGauge(setting, widget_id));
        // The gauge picker offers only scale types and has no empty entry, so a gauge value is
        // always chosen.
        picker.onlyScales();
        picker.setOnWidgetSelected(selected -> setSingleGauge(setting, pref, selected));
        picker.show();
        return true;
    }

    private void setSingleCenter(lib3c_ui_settings setting, Preference pref, int value) {
        String numValue = String.valueOf(value);
        // The center value is stored and checked without a shift.
        if (lib3c_widgets.getWidgetSingleCenter(setting, widget_id) != value) {
            // set the widget data
            lib3c_widgets.setWidgetSingleCenter(setting, widget_id, numValue);
            pref.setSummary(lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetSingleCenter(setting, widget_id)));
            checkSystemAPKforDataType(Integer.parseInt(numValue));
        }
        refreshWidgetPreview(); // refresh UI
    }

    private boolean showSingleCenterDialog(lib3c_ui_settings setting, Preference key, Preference pref) {
        lib3c_dialog_widget_selection picker = new lib3c_dialog_widget_selection(setting, (String) pref.getTitle(),
                lib3c_widgets.getWidgetSingleCenter(setting, widget_id));
        // The empty entry is labelled with the gauge title string.
        picker.allowNothing(R.string.prefs_title_widget_gauge);
        picker.setOnWidgetSelected(selected -> setSingleCenter(setting, pref, selected));
        picker.show();
        return true;
    }

    private void setSingleCenter2(lib3c_ui_settings setting, Preference pref, Preference pref2, int value) {
        String numValue = String.valueOf(value);
        // Besides storing the second center slot, this retitles the first center preference. A
        // value of -1 gives it the 2x1 center title and any other value the top title, matching
        // what createWidgetSinglePreferences sets at startup.
        if (lib3c_widgets.getWidgetSingleCenter2(setting, widget_id) != value) {
            // set the widget data
            lib3c_widgets.setWidgetSingleCenter2(setting, widget_id, numValue);
            pref.setSummary(lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetSingleCenter2(setting, widget_id)));
            // pref2 is the gauge center preference captured at setup; it is null when the screen
            // lacks that key.
            if (pref2 != null) {
                if (value == -1) {
                    pref2.setTitle(R.string.prefs_title_widget_2x1_center);
                } else {
                    pref2.setTitle(R.string.prefs_title_widget_top);
                }
            }
            checkSystemAPKforDataType(Integer.parseInt(numValue));
        }
        refreshWidgetPreview(); // refresh UI
    }

    private boolean showGaugeCenter2Dialog(lib3c_ui_settings setting, Preference key, Preference pref, Preference center) {
        lib3c_dialog_widget_selection picker = new lib3c_dialog_widget_selection(setting, (String) pref.getTitle(),
                lib3c_widgets.getWidgetSingleCenter2(setting, widget_id));
        picker.allowNothing(R.string.prefs_title_widget_gauge);
        picker.setOnWidgetSelected(selected -> setSingleCenter2(setting, pref, center, selected));
        picker.show();
        return true;
    }

    ////////////////////////////////// common

    public final void checkSystemAPKforDataType(int value) {
        // Only the listed data types need a helper app; every other value falls through to the
        // default case and does nothing.
        switch (value) {
            case 23:
            case 24:
            case 25:
            case 27:
            case 36:
            case 37:
            case 41:
                // Both package lookups run because the non-short-circuit | evaluates each side.
                // The helper flow starts only when neither package is found.
                if (!(AppInfoUtils.getApplicationInfo2(setting, LogTags.BATTERY_STATS_PACKAGE) != null
                        | AppInfoUtils.getApplicationInfo2(setting, "ccc71.at.system") != null)) {
                    // With root available, the install helper activity is started with request
                    // code 1001 and the install extras; any error while starting it is ignored.
                    if (lib3c_root.rootAvailable) {
                        lib3c_ui_settings setting_context = setting;

                        try {
                            Intent i = new Intent(setting_context, lib3c_install_helper.class);
                            i.putExtra("ccc71.at.APK_INSTALL", true);
                            i.putExtra("ccc71.at.apk.install.stats", true);
                            startActivityForResult(i, 1001);
                        } catch (Exception e) {
                        }
                    } else {
                        // no root: try to open the battery stats app, else offer to install it
                        FragmentActivity activity = getActivity();
                        // Without root, an explicit intent for the battery stats activity is tried
                        // first. If starting it throws, a confirm dialog offers to install that
                        // feature instead.
                        Intent intent = new Intent("lib3c.explore");
                        intent.setClassName(LogTags.BATTERY_STATS_PACKAGE, "ccc71.bs.bs_activity");
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            new ConfirmDialog(activity, activity.getString(ccc71.nm.R.string.text_install_feature, "3C Legacy Battery Stats"),
                                    new DialogClickListener(activity, 1), true);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the 1x1 summaries and click handlers. Each key that is missing from the loaded XML is
     * skipped, and the shared options are wired last.
     */
    public void createWidget1x1Preferences(lib3c_ui_settings setting, PreferenceScreen pref) {
        if (pref == null) {
            Log.e("3c.widgets", "Failed to create widget preferences for NULL pref");
            return;
        }
        Preference widgetPref;
        widgetPref = pref.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_TOP));
        if (widgetPref != null) {
            widgetPref.setSummary(
                    lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetTop(setting, widget_id)));
            widgetPref.setOnPreferenceClickListener(
                    preference -> showWidget1x1TopDialog(setting, preference, preference));
        }

        widgetPref = pref.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_BOTTOM));
        if (widgetPref != null) {
            widgetPref.setSummary(
                    lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetBottom(setting, widget_id)));
            widgetPref.setOnPreferenceClickListener(
                    preference -> showWidget1x1BottomDialog(setting, preference, preference));
        }

        widgetPref = pref.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_CENTER));
        if (widgetPref != null) {
            // Startup uses the same shifted rule as setWidget1x1Center: a stored value of 0 or
            // less shows the default text.
            int val = lib3c_widgets.getWidgetCenter(setting, widget_id);
            if (val > 0) {
                widgetPref.setSummary(
                        lib3c_widgets.getWidgetName(setting, val - 1)
                );
            } else {
                widgetPref.setSummary(R.string.prefs_summary_widget_center);
            }
            widgetPref.setOnPreferenceClickListener(
                    preference -> showWidget1x1CenterDialog(setting, preference, preference));
        }

        createWidgetPreferences(pref);
    }

    /**
     * 2x1 layout: five slots, each looked up and skipped when absent, followed by the shared
     * options.
     */
    public void createWidget2x1Preferences(lib3c_ui_settings setting, PreferenceScreen pref) {
        if (pref == null) {
            Log.e("3c.widgets", "Failed to create widget preferences for NULL pref");
            return;
        }
        Preference widgetPref;
        widgetPref = pref.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_TOP_RIGHT));
        if (widgetPref != null) {
            widgetPref.setSummary(
                    lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetTopRight(setting, widget_id)));
            widgetPref.setOnPreferenceClickListener(
                    preference -> showWidget2x1TopRightDialog(setting, preference, preference));
        }

        widgetPref = pref.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_BOTTOM_RIGHT));
        if (widgetPref != null) {
            widgetPref.setSummary(
                    lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetBottomRight(setting, widget_id)));
            widgetPref.setOnPreferenceClickListener(
                    preference -> showWidget2x1BottomRightDialog(setting, preference, preference));
        }

        // The 2x1 screen reuses the TOP and BOTTOM keys for its left-hand slots.
        widgetPref = pref.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_TOP));
        if (widgetPref != null) {
            widgetPref
                    .setSummary(lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetTopLeft(setting, widget_id)));
            widgetPref.setOnPreferenceClickListener(
                    preference -> showWidget2x1TopLeftDialog(setting, preference, preference));
        }

        widgetPref = pref.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_BOTTOM));
        if (widgetPref != null) {
            widgetPref.setSummary(
                    lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetBottomLeft(setting, widget_id)));
            widgetPref.setOnPreferenceClickListener(
                    preference -> showWidget2x1BottomLeftDialog(setting, preference, preference));
        }

        widgetPref = pref.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_CENTER));
        if (widgetPref != null) {
            widgetPref.setSummary(lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetCenter(setting, widget_id)));
            widgetPref.setOnPreferenceClickListener(
                    preference -> showWidget2x1CenterDialog(setting, preference, preference));
        }
        createWidgetPreferences(pref);
    }

    public void createWidgetGraphPreferences(lib3c_ui_settings setting, PreferenceScreen pref) {
        if (pref == null) {
            Log.e("3c.widgets", "Failed to create widget preferences for NULL pref");
            return;
        }
        Preference widgetPref;
        // The bottom preference and the secondary switch are looked up first because the top
        // handler and the switch listener capture them.
        Preference bottomleft = pref.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_BOTTOM));
        lib3c_switch_preference secondary = (lib3c_switch_preference) pref
                .findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_SECONDARY_GRAPH));

        widgetPref = pref.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_TOP));
        if (widgetPref != null) {
            widgetPref.setSummary(
                    lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetTopLeft(setting, widget_id)));
            widgetPref.setOnPreferenceClickListener(
                    preference -> showGraphOnlyDialog(setting, preference, secondary, bottomleft, preference));
        }

        int graph = lib3c_widgets.getWidgetBottom(setting, widget_id);

        // handle double graph
        if (secondary != null) {
            // The switch starts on for plain values and -1, and off for encoded values below -1; a
            // stored -9, for example, shows it off.
            secondary.setChecked(graph >= -1);
            secondary.setOnPreferenceChangeListener(
                    (preference, newValue) -> setWidgetBottomGraphEnabled(setting, secondary, preference, newValue));
        }

        if (bottomleft != null) {
            bottomleft.setSummary(
                    lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetBottomLeft(setting, widget_id)));
            bottomleft.setOnPreferenceClickListener(
                    preference -> showGraphBottomLeftDialog(setting, preference, secondary, preference));
        }

        // The top type then decides whether the switch may be used at all, by the same rule as the
        // top setter. A non-graph top overrides the checked state set above.
        graph = lib3c_widgets.getWidgetTop(setting, widget_id);
        boolean is_graph = true;
        if (graph == 19 || !at_widget_graph_2x1.isGraphableType(graph))
            is_graph = false;
        if (!is_graph) {
            if (secondary != null) {
                secondary.setChecked(false);
                secondary.setEnabled(false);
            }
        } else {
            // enable secondary graph if selecting graph is possible
            if (secondary != null) {
                secondary.setEnabled(true);
            }
        }
        createWidgetPreferences(pref);
    }

    /**
     * Shared options for every layout: percent switch, click and label shortcuts, and left and
     * right scales. Each is wired only when its key exists.
     */
    public void createWidgetPreferences(PreferenceScreen pref) {
        if (pref == null) {
            Log.e("3c.widgets", "Failed to create widget preferences for NULL pref");
            return;
        }
        Preference widgetPref = pref.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_PERCENT));
        if (widgetPref != null) {
            widgetPref.setOnPreferenceChangeListener((preference, newValue) -> setWidgetShowPercent(preference, newValue));
        }
        widgetPref = pref.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_SHORTCUT));
        if (widgetPref != null) {
            widgetPref.setOnPreferenceClickListener(preference -> onWidgetShortcutClick(preference));
        }
        widgetPref = pref.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_LABEL_SHORTCUT));
        if (widgetPref != null) {
            widgetPref.setOnPreferenceClickListener(preference -> onWidgetLabelShortcutClick(preference));
        }

        widgetPref = pref.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_LEFT));
        if (widgetPref != null) {
            widgetPref
                    .setOnPreferenceClickListener(preference -> showWidgetLeftDialog(preference, preference));
        }
        widgetPref = pref.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_RIGHT));
        if (widgetPref != null) {
            widgetPref
                    .setOnPreferenceClickListener(preference -> showWidgetRightDialog(preference, preference));
        }
    }

    public void createWidgetSinglePreferences(lib3c_ui_settings setting, PreferenceScreen pref) {
        if (pref == null) {
            Log.e("3c.widgets", "Failed to create widget preferences for NULL pref");
            return;
        }
        Preference widgetPref;
        widgetPref = pref.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_GAUGE_CENTER));
        // centerPref is captured before widgetPref is reused, so the center2 handler can retitle
        // it later.
        final Preference centerPref = widgetPref;

        if (widgetPref != null) {
            widgetPref.setSummary(lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetSingleCenter(setting, widget_id)));
            widgetPref.setOnPreferenceClickListener(
                    preference -> showSingleCenterDialog(setting, preference, preference));
            // The initial title follows the same -1 rule as setSingleCenter2.
            if (lib3c_widgets.getWidgetSingleCenter2(setting, widget_id) == -1) {
                widgetPref.setTitle(R.string.prefs_title_widget_2x1_center);
            } else {
                widgetPref.setTitle(R.string.prefs_title_widget_top);
            }
        }
        widgetPref = pref.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_GAUGE_CENTER2));

        if (widgetPref != null) {
            widgetPref.setSummary(lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetSingleCenter2(setting, widget_id)));
            widgetPref.setOnPreferenceClickListener(
                    preference -> showGaugeCenter2Dialog(setting, preference, preference, centerPref));
        }

        widgetPref = pref.findPreference(getResources().getText(R.string.PREFSKEY_WIDGET_GAUGE));
        if (widgetPref != null) {
            // The gauge summary uses the stored value minus one, as setSingleGauge does.
            widgetPref.setSummary(lib3c_widgets.getWidgetName(setting, lib3c_widgets.getWidgetSingleGauge(setting, widget_id) - 1));
            widgetPref.setOnPreferenceClickListener(
                    preference -> showSingleGaugeDialog(setting, preference, preference));
        }

        createWidgetPreferences(pref);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the shortcut pickers are handled here. Results with no data, with no shortcut id
        // (the -1 default) or for widget_id -1 are ignored, and only the click shortcut refreshes
        // the preview.
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;
        int value = data.getIntExtra("ccc71.shortcut.ID", -1);
        if (value == -1)
            return;
        if (widget_id == -1)
            return;
        if (requestCode == RESULT_WIDGET_SHORTCUT) {
            lib3c_widgets.setWidgetShortcut(setting, widget_id, value);
            refreshWidgetPreview();
        } else if (requestCode == RESULT_WIDGET_SHORTCUT_LABEL) {
            lib3c_widgets.setWidgetShortcutLabel(setting, widget_id, value);
        }

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // This must run before any handler that reads the field setting.
        setting = (lib3c_ui_settings) getActivity();
        if (setting != null) {
            AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(setting);
            AppWidgetProviderInfo providerInfo = mAppWidgetManager.getAppWidgetInfo(widget_id);
            // The provider's initial layout picks both the XML and the create method; a layout
            // matching none of the four loads no preferences.
            if (providerInfo != null) {
                int layoutId = providerInfo.initialLayout;
                if (layoutId == R.layout.pmw_widget_1x1_s3) {
                    setPreferencesFromResource(R.xml.at_hcs_widget_1x1, rootKey);
                    createWidget1x1Preferences(setting, getPreferenceScreen());
                } else if (layoutId == R.layout.at_widget_single_1x1) {
                    setPreferencesFromResource(R.xml.at_hcs_widget_single, rootKey);
                    createWidgetSinglePreferences(setting, getPreferenceScreen());
                } else if (layoutId == R.layout.pmw_widget_2x1_ds_s3) {
                    setPreferencesFromResource(R.xml.at_hcs_widget_2x1, rootKey);
                    createWidget2x1Preferences(setting, getPreferenceScreen());
                } else if (layoutId == R.layout.at_widget_graph) {
                    setPreferencesFromResource(R.xml.at_hcs_widget_graph, rootKey);
                    createWidgetGraphPreferences(setting, getPreferenceScreen());
                }
            } else {
                // without provider info, id -200 selects the single widget settings
                if (widget_id == -200) {
                    setPreferencesFromResource(R.xml.at_hcs_widget_single, rootKey);
                    createWidgetSinglePreferences(setting, getPreferenceScreen());
                } else {
                    Log.e("3c.widgets", "Failed to load widget preferences for widget id " + widget_id +
                            " from settings " + setting);
                }
            }
        } else {
            Log.e("3c.widgets", "Failed to load widget preferences for widget id " + widget_id +
                    " from NULL settings ");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The preview header is inserted at index 0 of the list's LinearLayout so it sits above
        // the preferences. For any other root view, wp is not assigned here.
        View view = super.onCreateView(inflater, container, bundle);
        if (view instanceof LinearLayout) {
            ViewGroup prefs = (ViewGroup) inflater.inflate(R.layout.at_widget_preview_preference, container, false);
            ((LinearLayout) view).addView(prefs, 0);
            addWidgetPreview(wp = (lib3c_widgets_preview) view.findViewById(R.id.widget_preview));
        }
        else {
            Log.e("3c.widgets", "No view layout" + view.getClass());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the preview that onCreateView registered.
        removeWidgetPreview(wp);
    }

    @Override
    public void onPause() {
        // The widget settings are saved every time the fragment pauses, before the base class
        // pause runs.
        saveWidgetPreferences();
        super.onPause();
    }
}
