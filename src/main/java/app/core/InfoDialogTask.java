/*
 * Runnable that builds and shows an alert dialog from values fixed at construction. The isError
 * flag picks an "Error" or "Info" title. With showNeutralOnly the dialog has a single Dismiss
 * button; otherwise it has a Learn More button, handled by ConfirmListener with this task and
 * index 0, next to a Dismiss button.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;

import com.google.android.gms.ads.internal.util.zzs;
import com.google.android.gms.ads.internal.zzt;

public final class InfoDialogTask implements Runnable {
    public final Context context;
    public final String message;
    public final boolean isError;
    public final boolean showNeutralOnly;

    public InfoDialogTask(Context context, String message, boolean isError, boolean showNeutralOnly) {
        this.context = context;
        this.message = message;
        this.isError = isError;
        this.showNeutralOnly = showNeutralOnly;
    }

    @Override
    public final void run() {
        zzt.zzp();
        AlertDialog.Builder builder = zzs.zzH(this.context);
        builder.setMessage(this.message);
        if (this.isError) {
            builder.setTitle("Error");
        } else {
            builder.setTitle("Info");
        }
        // Buttons given a null listener just close the dialog when clicked.
        if (this.showNeutralOnly) {
            builder.setNeutralButton("Dismiss", null);
        } else {
            builder.setPositiveButton("Learn More", new ConfirmListener(this, 0));
            builder.setNegativeButton("Dismiss", null);
        }
        builder.create().show();
    }
}
