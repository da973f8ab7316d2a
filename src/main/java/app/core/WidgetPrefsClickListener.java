/*
 * Holds the widget preferences, name field, settings, widget type and widget name captured when it
 * was built. When a dialog button is clicked, it hands all of them, together with the dialog and
 * the button pressed, to lib3c_widget_prefs.onSaveNameConfirmed.
 */
package app.core;

import android.content.DialogInterface;
import android.widget.EditText;

import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.ui.widgets.lib3c_edit_text;
import lib3c.widgets.lib3c_widgets;
import lib3c.widgets.prefs.lib3c_widget_prefs;

public final class WidgetPrefsClickListener implements DialogInterface.OnClickListener {
    public final lib3c_widget_prefs prefs;
    public final EditText editText;
    public final lib3c_ui_settings settings;
    public final lib3c_widgets.WidgetTypes widgetType;
    public final String widgetName;

    public WidgetPrefsClickListener(lib3c_widget_prefs prefs, lib3c_edit_text editText, lib3c_ui_settings settings, lib3c_widgets.WidgetTypes widgetType, String widgetName) {
        this.prefs = prefs;
        // The lib3c_edit_text passed in is kept under its EditText type.
        this.editText = editText;
        this.settings = settings;
        this.widgetType = widgetType;
        this.widgetName = widgetName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        lib3c_widget_prefs.onSaveNameConfirmed(prefs, editText, settings, widgetType, widgetName, dialog, which);
    }
}
