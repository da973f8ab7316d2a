/*
 * One object serves both as a colour-pick result callback and as a preference change listener for
 * widget look settings. The mode fixed at construction sends each event to one static handler in
 * lib3c_widget_look_prefs. Only some modes are meaningful for each role, because each switch sends
 * every unlisted mode to its default branch.
 */
package app.core;

import androidx.preference.Preference;

import lib3c.widgets.prefs.lib3c_widget_look_prefs;

public final class WidgetLookListener implements IntResultCallback, Preference.OnPreferenceChangeListener {
    public final int mode;
    public final lib3c_widget_look_prefs prefs;
    public final Preference preference;

    public WidgetLookListener(lib3c_widget_look_prefs prefs, Preference preference, int mode) {
        this.mode = mode;
        this.prefs = prefs;
        this.preference = preference;
    }

    @Override
    public void onResult(int data) {
        // Colour results: modes 0, 4 and 3 have their own handlers, and every other mode, such as
        // 1 or 2, goes to the label colour handler.
        switch (mode) {
            case 0:
                lib3c_widget_look_prefs.onBgColorPicked(prefs, preference, data);
                break;
            case 4:
                lib3c_widget_look_prefs.onTextColorPicked(prefs, preference, data);
                break;
            case 3:
                lib3c_widget_look_prefs.onGraph2ColorPicked(prefs, preference, data);
                break;
            default:
                lib3c_widget_look_prefs.onLabelColorPicked(prefs, preference, data);
                break;
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Under the Preference.OnPreferenceChangeListener contract, the returned boolean decides
        // whether the new value is kept. Modes 1, 2, 5 and 6 have handlers, and every other mode
        // goes to the background handler. Both the preference captured at construction and the one
        // that changed are passed on.
        switch (mode) {
            case 1:
                return lib3c_widget_look_prefs.onWidgetIconTopChanged(prefs, this.preference, preference, newValue);
            case 2:
                return lib3c_widget_look_prefs.onWidgetIconChanged(prefs, this.preference, preference, newValue);
            case 5:
                return lib3c_widget_look_prefs.onSingleIconTopChanged(prefs, this.preference, preference, newValue);
            case 6:
                return lib3c_widget_look_prefs.onSingleIconBottomChanged(prefs, this.preference, preference, newValue);
            default:
                return lib3c_widget_look_prefs.onBackgroundChanged(prefs, this.preference, preference, newValue);
        }
    }
}
