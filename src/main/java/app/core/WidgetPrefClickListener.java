/*
 * Routes a widget look preference click to one colour dialog, chosen by the index fixed at
 * construction. The prefs screen, the widget settings and the clicked preference are passed to
 * that dialog.
 */
package app.core;

import androidx.preference.Preference;

import lib3c.widgets.prefs.lib3c_widget_look_prefs;

public final class WidgetPrefClickListener implements Preference.OnPreferenceClickListener {
    public final int index;

    public final lib3c_widget_look_prefs prefs;
    public final WidgetSettings settings;

    public WidgetPrefClickListener(lib3c_widget_look_prefs prefs, WidgetLookSettings activity, int index) {
        this.index = index;
        this.prefs = prefs;
        settings = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        int i = this.index;
        WidgetSettings widgetSettings = this.settings;
        lib3c_widget_look_prefs this_base = this.prefs;
        // Index 0 picks the background colour dialog, 1 the second graph, 2 text, and any other
        // index the label colour dialog. The dialog helper's return value becomes the click
        // result.
        switch (i) {
            case 0:
                return lib3c_widget_look_prefs.showBgColorDialog(this_base, widgetSettings, preference);
            case 1:
                return lib3c_widget_look_prefs.showGraph2ColorDialog(this_base, widgetSettings, preference);
            case 2:
                return lib3c_widget_look_prefs.showTextColorDialog(this_base, widgetSettings, preference);
            default:
                return lib3c_widget_look_prefs.showLabelColorDialog(this_base, widgetSettings, preference);
        }
    }
}
