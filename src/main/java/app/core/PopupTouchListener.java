/*
 * Touch listener shared by four drop-down button widgets. kind selects the type that owner is cast
 * to: 0 date, 1 days, 2 down, any other value time. Every kind acts the same way: a touch outside
 * the popup dismisses that widget's popup window, if one exists.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatButton;

import lib3c.ui.widgets.lib3c_drop_date;
import lib3c.ui.widgets.lib3c_drop_days;
import lib3c.ui.widgets.lib3c_drop_down;
import lib3c.ui.widgets.lib3c_drop_time;

public final class PopupTouchListener implements View.OnTouchListener {
    public final int kind;
    public final AppCompatButton owner;

    public PopupTouchListener(AppCompatButton appCompatButton, int i) {
        this.kind = i;
        this.owner = appCompatButton;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Each case casts the owner first, so a null owner or an owner of the wrong widget type
        // throws before the event is examined.
        switch (this.kind) {
            case 0: {
                ((lib3c_drop_date) this.owner).getClass();
                // Masking with 255 keeps the action code and drops the pointer index bits. Action
                // 4 is ACTION_OUTSIDE, so every other event passes through untouched.
                if ((motionEvent.getAction() & 255) != 4) {
                    return false;
                }
                PopupWindow popup = ((lib3c_drop_date) this.owner).popupWindow;
                if (popup != null) {
                    popup.dismiss();
                }
                // Returning false even after dismissing leaves the event unconsumed, so other
                // handlers still receive it.
                return false;
            }
            case 1: {
                ((lib3c_drop_days) this.owner).getClass();
                if ((motionEvent.getAction() & 255) != 4) {
                    return false;
                }
                PopupWindow popup = ((lib3c_drop_days) this.owner).popupWindow;
                if (popup != null) {
                    popup.dismiss();
                }
                return false;
            }
            case 2: {
                ((lib3c_drop_down) this.owner).getClass();
                if ((motionEvent.getAction() & 255) != 4) {
                    return false;
                }
                PopupWindow popup = ((lib3c_drop_down) this.owner).popupWindow;
                if (popup != null) {
                    popup.dismiss();
                }
                return false;
            }
            default: {
                ((lib3c_drop_time) this.owner).getClass();
                if ((motionEvent.getAction() & 255) != 4) {
                    return false;
                }
                PopupWindow popup = ((lib3c_drop_time) this.owner).popupWindow;
                if (popup != null) {
                    popup.dismiss();
                }
                return false;
            }
        }
    }
}
