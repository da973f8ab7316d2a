/*
 * Listener bound to widget preference items that forwards a preference click to
 * showGraphOnlyDialog and a widget choice from the selection dialog to setGraphTopLeft. Both calls
 * share the stored prefs, settings and three preferences. The two constructors accept the switch
 * preference and the plain widget preference in either argument order and store the same fields.
 */
package app.core;

import androidx.preference.Preference;

import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.ui.settings.prefs.lib3c_switch_preference;
import lib3c.widgets.dialogs.lib3c_dialog_widget_selection;
import lib3c.widgets.prefs.lib3c_widget_content_prefs;

//////////////////////////////////////////////////////////////////////////////
//
// Class: WidgetPrefListener2
//
//////////////////////////////////////////////////////////////////////////////

public final class WidgetPrefListener2 implements Preference.OnPreferenceClickListener, lib3c_dialog_widget_selection.OnWidgetSelected {

  public final lib3c_widget_content_prefs prefs;
  public final lib3c_ui_settings settings;
  public final lib3c_switch_preference switchPref;
  public final Preference widgetPref;
  public final Preference selectPref;

  public WidgetPrefListener2(lib3c_widget_content_prefs prefs, lib3c_ui_settings settings,
                             Preference widgetPref, lib3c_switch_preference switchPref,
                             Preference selectPref) {
    // Save values
    this.prefs = prefs;
    this.settings = settings;
    this.widgetPref = widgetPref;
    this.switchPref = switchPref;
    this.selectPref = selectPref;
  }

  /**
   * Same as the other constructor with the switch and widget preference arguments swapped; the
   * static argument types decide which one runs.
   */
  public WidgetPrefListener2(lib3c_widget_content_prefs prefs, lib3c_ui_settings settings,
                             lib3c_switch_preference switchPref, Preference widgetPref,
                             Preference selectPref) {
    // Save values
    this.prefs = prefs;
    this.settings = settings;
    this.switchPref = switchPref;
    this.widgetPref = widgetPref;
    this.selectPref = selectPref;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    // Passes the clicked preference last, and its boolean result tells the preference framework
    // whether the click was handled.
    return lib3c_widget_content_prefs.showGraphOnlyDialog(this.prefs, this.settings, widgetPref, switchPref, selectPref, preference);
  }

  @Override
  public void onWidgetSelected(int widgetId) {
    // The chosen widget id goes last, and this call passes the switch preference before the widget
    // preference, unlike the click path.
    lib3c_widget_content_prefs.setGraphTopLeft(prefs, settings, switchPref, widgetPref, selectPref, widgetId);
  }
}
