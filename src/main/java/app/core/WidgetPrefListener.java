/*
 * One listener class serves many widget content preferences, and the action code chosen at
 * construction decides which widget slot it handles. As a preference click listener, it calls the
 * matching show-dialog helper for one slot. As the widget selection callback, it passes the chosen
 * item to the matching setter. Every call goes through a static helper in
 * lib3c_widget_content_prefs, which receives the shared prefs screen, settings and stored
 * preference.
 */
package app.core;

import androidx.preference.Preference;

import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.widgets.dialogs.lib3c_dialog_widget_selection;
import lib3c.widgets.prefs.lib3c_widget_content_prefs;

public final class WidgetPrefListener implements lib3c_dialog_widget_selection.OnWidgetSelected, Preference.OnPreferenceClickListener {


    /**
     * Codes 0 to 4, 7, 8, 9 and 15 are matched in onWidgetSelected, and codes 5, 6, 10 to 14, 16
     * and 17 in onPreferenceClick. Any other code falls to each switch's default.
     */
    public final int action;
    public final lib3c_widget_content_prefs prefs;
    public final lib3c_ui_settings settings;
    public final Preference preference;


    public WidgetPrefListener(lib3c_widget_content_prefs prefs, lib3c_ui_settings lib3c_ui_settings, Preference preference, int i) {
        this.action = i;
        this.prefs = prefs;
        this.settings = lib3c_ui_settings;
        this.preference = preference;
    }

    @Override
    public final void onWidgetSelected(int i) {
        // Unlisted codes, including the click-side ones, fall to the 2x1 top-left setter; for
        // example, action 5 stores its selection there.
        switch (this.action) {
            case 0:
                // The selected index i is passed through unchanged; each setter gets the stored
                // preference, not a clicked one.
                lib3c_widget_content_prefs.setWidget1x1Top(this.prefs, this.settings, this.preference, i);
                return;
            case 1:
                lib3c_widget_content_prefs.setWidget1x1Center(this.prefs, this.settings, this.preference, i);
                return;
            case 2:
                lib3c_widget_content_prefs.setSingleGauge(this.prefs, this.settings, this.preference, i);
                return;
            case 3:
                lib3c_widget_content_prefs.setSingleCenter(this.prefs, this.settings, this.preference, i);
                return;
            case 4:
                lib3c_widget_content_prefs.setWidget2x1BottomLeft(this.prefs, this.settings, this.preference, i);
                return;
            case 7:
                lib3c_widget_content_prefs.setWidget2x1TopRight(this.prefs, this.settings, this.preference, i);
                return;
            case 8:
                lib3c_widget_content_prefs.setWidget1x1Bottom(this.prefs, this.settings, this.preference, i);
                return;
            case 9:
                lib3c_widget_content_prefs.setWidget2x1Center(this.prefs, this.settings, this.preference, i);
                return;
            case 15:
                lib3c_widget_content_prefs.setWidget2x1BottomRight(this.prefs, this.settings, this.preference, i);
                return;

            default:
                lib3c_widget_content_prefs.setWidget2x1TopLeft(this.prefs, this.settings, this.preference, i);
                return;
        }
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Unlisted codes, including setter-side ones such as 0, open the 1x1 center dialog.
        switch (this.action) {
            case 5:
                // The clicked preference is passed alongside the stored one, and the helper's
                // boolean is returned as the click result.
                return lib3c_widget_content_prefs.showSingleCenterDialog(this.prefs, this.settings, this.preference, preference);
            case 6:
                return lib3c_widget_content_prefs.showSingleGaugeDialog(this.prefs, this.settings, this.preference, preference);
            case 10:
                return lib3c_widget_content_prefs.showWidget2x1TopRightDialog(this.prefs, this.settings, this.preference, preference);
            case 11:
                return lib3c_widget_content_prefs.showWidget2x1BottomRightDialog(this.prefs, this.settings, this.preference, preference);
            case 12:
                return lib3c_widget_content_prefs.showWidget2x1TopLeftDialog(this.prefs, this.settings, this.preference, preference);
            case 13:
                return lib3c_widget_content_prefs.showWidget2x1BottomLeftDialog(this.prefs, this.settings, this.preference, preference);
            case 14:
                return lib3c_widget_content_prefs.showWidget2x1CenterDialog(this.prefs, this.settings, this.preference, preference);
            case 16:
                return lib3c_widget_content_prefs.showWidget1x1TopDialog(this.prefs, this.settings, this.preference, preference);
            case 17:
                return lib3c_widget_content_prefs.showWidget1x1BottomDialog(this.prefs, this.settings, this.preference, preference);

            default:
                return lib3c_widget_content_prefs.showWidget1x1CenterDialog(this.prefs, this.settings, this.preference, preference);
        }
    }
}
