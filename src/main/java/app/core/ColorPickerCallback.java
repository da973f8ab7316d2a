/*
 * Routes a color chosen in a picker to one widget color setting. The index fixed at construction
 * selects which static apply method of lib3c_widget_colors_prefs receives the stored prefs, the
 * preference and the color passed to onResult.
 */
package app.core;

import androidx.preference.Preference;

import lib3c.widgets.prefs.lib3c_widget_colors_prefs;

public final class ColorPickerCallback implements IntResultCallback {
    /**
     * Selects the target setting: 0 to 6 match the cases in onResult, and every other value falls
     * to the charge color.
     */
    public final int index;
    public final lib3c_widget_colors_prefs prefs;
    public final Preference preference;

    public ColorPickerCallback(lib3c_widget_colors_prefs prefs, Preference preference, int index) {
        this.index = index;
        this.prefs = prefs;
        this.preference = preference;
    }

    @Override
    public final void onResult(int color)
    {
        switch (index)
        {
            case 0:
                lib3c_widget_colors_prefs.applyEstRtColor(prefs, preference, color);
                break;
            case 1:
                lib3c_widget_colors_prefs.applyDischargeColor(prefs, preference, color);
                break;
            case 2:
                lib3c_widget_colors_prefs.applyGraphColor(prefs, preference, color);
                break;
            case 3:
                lib3c_widget_colors_prefs.applyGraph2Color(prefs, preference, color);
                break;
            case 4:
                lib3c_widget_colors_prefs.applyEstCurColor(prefs, preference, color);
                break;
            case 5:
                lib3c_widget_colors_prefs.applyEstAvgColor(prefs, preference, color);
                break;
            case 6:
                lib3c_widget_colors_prefs.applyTextColor(prefs, preference, color);
                break;
            // Negative and out-of-range indexes also land here, so a new setting needs its own
            // case above this default or it would silently set the charge color.
            default:
                lib3c_widget_colors_prefs.applyChargeColor(prefs, preference, color);
        }
    }
}
