/*
 * Preference click handler for choosing the overlay widget of a slot. A click opens a selection
 * dialog seeded with the widget currently stored for labelRes and slot, and a fresh listener copy
 * receives the choice. A changed choice is saved as a string under the key named by labelRes. The
 * preference summary then shows that widget's name, and an overlay refresh is scheduled.
 */
package app.core;

import android.content.Context;

import androidx.preference.Preference;

import lib3c.overlay.widget.prefs.overlay_widget_prefs;
import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.widgets.dialogs.lib3c_dialog_widget_selection;
import lib3c.widgets.lib3c_widgets;

public class WidgetPreferenceListener implements Preference.OnPreferenceClickListener, lib3c_dialog_widget_selection.OnWidgetSelected {
    public final int labelRes;
    public final overlay_widget_prefs prefs;
    public final lib3c_ui_settings settings;
    public final Preference preference;
    public final int slot;

    public WidgetPreferenceListener(overlay_widget_prefs prefs, lib3c_ui_settings settings, int labelRes, int slot, Preference preference) {
        this.prefs = prefs;
        this.settings = settings;
        this.labelRes = labelRes;
        this.slot = slot;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The preference title must be a String or the cast fails. The dialog gets a new listener
        // with the same fields, so the selection comes back through onWidgetSelected.
        new lib3c_dialog_widget_selection(settings, (String) this.preference.getTitle(), WidgetHelper.getWidgetData(settings, labelRes, slot)).allowNothing().setOnWidgetSelected(new WidgetPreferenceListener(prefs, settings, labelRes, slot, this.preference)).show();
        return true;
    }

    @Override
    public void onWidgetSelected(int id) {
        String value = String.valueOf(id);
        Context context = settings;
        // Picking the widget already stored changes nothing and skips the refresh.
        if (WidgetHelper.getWidgetData(context, labelRes, slot) != id) {
            PreferenceEditor editor = AppHelper.newEditor();
            editor.putString(context.getString(labelRes), value);
            AppHelper.commitEditor(editor);
            // The value is read again after the commit, so the summary reflects what was stored.
            String widgetName = lib3c_widgets.getWidgetName(context, WidgetHelper.getWidgetData(context, labelRes, slot));
            preference.setSummary(widgetName);
            overlay_widget_prefs.postDelayedRefresh(context);
        }
    }

    /**
     * Same fields as the first constructor, with the arguments in a different order.
     */
    public WidgetPreferenceListener(overlay_widget_prefs prefs, lib3c_ui_settings settings, Preference preference, int labelRes, int slot) {
        this.prefs = prefs;
        this.settings = settings;
        this.preference = preference;
        this.labelRes = labelRes;
        this.slot = slot;
    }
}
