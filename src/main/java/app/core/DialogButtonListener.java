/*
 * Button click listener for an installer dialog. Every type dismisses the dialog first and then
 * hands the stored item to owner.setResult. Type 1 also sets CommonUtils.rootChecked, and any type
 * other than 0 or 1 sets CommonUtils.networkChecked before reporting.
 */
package app.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final Installer owner;
    public final AlertDialog dialog;
    public final FileHandle item;
    public final int type;

    public DialogButtonListener(Installer owner, AlertDialog dialog, FileHandle item, int type) {
        this.type = type;
        this.owner = owner;
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                dialog.dismiss();
                owner.setResult(item);
                break;

            case 1:
                dialog.dismiss();
                // The flag is set before setResult, so code run from setResult already sees it as
                // true.
                CommonUtils.rootChecked = true;
                owner.setResult(item);
                break;

            default:
                dialog.dismiss();
                CommonUtils.networkChecked = true;
                owner.setResult(item);
                break;
        }
    }
}
