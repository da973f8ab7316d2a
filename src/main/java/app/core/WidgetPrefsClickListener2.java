/*
 * Dialog click handler shared by two widget preference screens. The mode decides which static
 * handler receives the click and how prefs and target are cast.
 */
package app.core;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.widgets.prefs.lib3c_widget_base_prefs;
import lib3c.widgets.prefs.lib3c_widget_look_prefs;
import lib3c.widgets.prefs.lib3c_widget_prefs;

public final class WidgetPrefsClickListener2 implements DialogInterface.OnClickListener {
    public final int mode;
    public final lib3c_widget_base_prefs prefs;
    public final KeyEvent.Callback target;

    public WidgetPrefsClickListener2(final lib3c_widget_base_prefs prefs, final KeyEvent.Callback target, final int mode) {
        this.mode = mode;
        this.prefs = prefs;
        this.target = target;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Mode 0 needs look prefs and an EditText for the font size. Any other mode needs widget
        // prefs and a settings activity. A mismatch throws ClassCastException.
        switch (mode) {
            case 0:
                lib3c_widget_look_prefs.onFontSizeEntered((lib3c_widget_look_prefs) prefs, (EditText) target, dialog, which);
                break;
            default:
                lib3c_widget_prefs.onWidgetActionSelected((lib3c_widget_prefs) prefs, (lib3c_ui_settings) target, dialog, which);
                break;
        }
    }
}
