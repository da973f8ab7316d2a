/*
 * Routes a click on a widget color preference to one color picker of lib3c_widget_colors_prefs,
 * chosen by selector. Selectors 0 to 6 pick the discharge, graph, graph2, EstRt, EstCur, EstAvg
 * and text pickers. Any other value picks the charge picker. The callback and the clicked
 * preference are passed on, and the picker's boolean becomes the click result.
 */
package app.core;

import androidx.preference.Preference;

import lib3c.widgets.prefs.lib3c_widget_colors_prefs;

public final class PrefClickDispatcher implements Preference.OnPreferenceClickListener {
    public final IntResultCallback callback;
    public final int selector;
    public final lib3c_widget_colors_prefs prefs;


    /**
     * The ColorPickerCallback is stored in an IntResultCallback field, which compiles only because
     * ColorPickerCallback is a subtype of IntResultCallback.
     */
    public PrefClickDispatcher(lib3c_widget_colors_prefs prefs, ColorPickerCallback callback, int selector) {
        this.selector = selector;
        this.prefs = prefs;
        this.callback = callback;
    }

    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        lib3c_widget_colors_prefs lib3c_widget_colors_prefsVar = this.prefs;
        IntResultCallback intResultCallback = this.callback;
        // selector is fixed at construction, so each instance always opens the same picker.
        switch (this.selector) {
            case 0:
                return lib3c_widget_colors_prefs.showDischargeColorPicker(lib3c_widget_colors_prefsVar, intResultCallback, preference);
            case 1:
                return lib3c_widget_colors_prefs.showGraphColorPicker(lib3c_widget_colors_prefsVar, intResultCallback, preference);
            case 2:
                return lib3c_widget_colors_prefs.showGraph2ColorPicker(lib3c_widget_colors_prefsVar, intResultCallback, preference);
            case 3:
                return lib3c_widget_colors_prefs.showEstRtColorPicker(lib3c_widget_colors_prefsVar, intResultCallback, preference);
            case 4:
                return lib3c_widget_colors_prefs.showEstCurColorPicker(lib3c_widget_colors_prefsVar, intResultCallback, preference);
            case 5:
                return lib3c_widget_colors_prefs.showEstAvgColorPicker(lib3c_widget_colors_prefsVar, intResultCallback, preference);
            case 6:
                return lib3c_widget_colors_prefs.showTextColorPicker(lib3c_widget_colors_prefsVar, intResultCallback, preference);
            // Any selector outside 0 to 6, including negative values, falls through to the charge
            // picker.
            default:
                return lib3c_widget_colors_prefs.showChargeColorPicker(lib3c_widget_colors_prefsVar, intResultCallback, preference);
        }
    }
}
