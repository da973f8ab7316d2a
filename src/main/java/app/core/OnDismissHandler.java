/*
 * Clears a drop-down button's popupWindow reference when its popup is dismissed.
 */
package app.core;

import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatButton;

import lib3c.ui.widgets.lib3c_drop_days;
import lib3c.ui.widgets.lib3c_drop_down;

public final class OnDismissHandler implements PopupWindow.OnDismissListener {
    public final int kind;
    public final AppCompatButton button;

    public OnDismissHandler(AppCompatButton button, int kind) {
        this.kind = kind;
        this.button = button;
    }

    @Override
    public final void onDismiss() {
        // A kind of 0 requires the button to be a lib3c_drop_days and any other kind a
        // lib3c_drop_down; a mismatch throws ClassCastException.
        if (kind == 0)
            ((lib3c_drop_days) button).popupWindow = null;
        else
            ((lib3c_drop_down) button).popupWindow = null;
    }
}
