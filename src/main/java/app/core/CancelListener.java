package app.core;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the activity when its dialog is cancelled.
 */
public final class CancelListener implements DialogInterface.OnCancelListener {
    public final Activity activity;

    public CancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
