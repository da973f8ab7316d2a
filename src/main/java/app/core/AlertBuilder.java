package app.core;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's dialog builder: a platform AlertDialog.Builder whose show(boolean) also says whether
 * a touch outside the dialog cancels it.
 */
public class AlertBuilder extends AlertDialog.Builder {

    public AlertBuilder(Context context) {
        super(context);
    }

    public AlertDialog show(boolean cancelOnTouchOutside) {
        AlertDialog dialog = create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }
}
