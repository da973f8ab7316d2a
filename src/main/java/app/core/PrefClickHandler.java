/*
 * One click-listener class serves five preference actions. The index given at construction picks
 * which static handler in lib3c_widget_prefs is called. That handler receives the shared prefs and
 * settings objects with the clicked preference, and its boolean becomes the click result, so one
 * instance is made per preference with its own index.
 */
package app.core;

import androidx.preference.Preference;

import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.widgets.prefs.lib3c_widget_prefs;

public final class PrefClickHandler implements Preference.OnPreferenceClickListener {
    public final int index;
    public final lib3c_widget_prefs prefs;
    public final lib3c_ui_settings settings;

    public PrefClickHandler(lib3c_widget_prefs instance, lib3c_ui_settings settings,  int index) {
        this.index = index;
        this.prefs = instance;
        this.settings = settings;
    }
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (this.index) {
            case 0:
                return lib3c_widget_prefs.onWidgetSelectClick(this.prefs, this.settings, preference);
            case 1:
                return lib3c_widget_prefs.onSaveClick(this.prefs, this.settings, preference);
            case 2:
                return lib3c_widget_prefs.onShareClick(this.prefs, this.settings, preference);
            case 3:
                return lib3c_widget_prefs.onImportClick(this.prefs, this.settings, preference);
            // Any index other than 0 to 3, negatives included, falls through to the add-shortcut
            // handler.
            default:
                return lib3c_widget_prefs.onAddShortcutClick(this.prefs, this.settings, preference);
        }
    }
}
