/*
 * Handles a click on either button of a ConfirmDialog, with the constructor overload choosing
 * which. The confirming path reports true and the declining path reports false. Each path may
 * store the choice through rememberChoice when the checkbox is ticked. Each then removes the
 * action's entry from the owner's open-dialog set and passes the result to the owner's callback
 * once.
 */
package app.core;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import lib3c.ui.widgets.lib3c_check_box;

public final class ConfirmButtonListener implements DialogInterface.OnClickListener {
    /**
     * 0 selects the confirming path and 1 the declining path; only the constructor used sets it.
     */
    public final int mode;
    public final ConfirmDialog owner;
    public final ActionType permission;
    public final CheckBox checkBox;

    public ConfirmButtonListener(ConfirmDialog owner, ActionType permission, lib3c_check_box checkBox) {
        this.mode = 0;
        this.owner = owner;
        this.permission = permission;
        this.checkBox = checkBox;
    }

    /**
     * Same parameters in a different order; this order selects the declining path.
     */
    public ConfirmButtonListener(ConfirmDialog owner, lib3c_check_box checkBox, ActionType permission) {
        this.mode = 1;
        this.owner = owner;
        this.checkBox = checkBox;
        this.permission = permission;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int mode = this.mode;
        ActionType permission = this.permission;
        CompoundButton checkBox = this.checkBox;
        ConfirmDialog owner = this.owner;
        switch (mode) {
            case 0:
                owner.getClass();
                // A PERMANENT action is never remembered as accepted, even when the box is ticked.
                if (permission != ActionType.PERMANENT && checkBox.isChecked()) {
                    ConfirmDialog.rememberChoice(permission, true);
                }
                // Entries are keyed by the action's ordinal.
                ConfirmDialog.openDialogs.remove(Integer.valueOf(permission.ordinal()));
                ResultCallback6 resultCallback6 = owner.callback;
                if (resultCallback6 != null) {
                    resultCallback6.onResult(true);
                    // Clearing the callback means any later click reaches no callback.
                    owner.callback = null;
                    return;
                }
                return;
            default:
                if (owner.allowDismiss) ConfirmDialog.setDismissed(permission);
                // Unlike the confirming path, this path allows a missing checkbox.
                if (checkBox != null && checkBox.isChecked()) {
                    ConfirmDialog.rememberChoice(permission, false);
                }
                ConfirmDialog.openDialogs.remove(Integer.valueOf(permission.ordinal()));
                ResultCallback6 resultCallback62 = owner.callback;
                if (resultCallback62 != null) {
                    resultCallback62.onResult(false);
                    owner.callback = null;
                    return;
                }
                return;
        }
    }
}
