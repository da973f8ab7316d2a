package app.core;

import android.app.Activity;
import android.content.DialogInterface;

import lib3c.ui.progress.lib3c_ui_progress;

/**
 * Dialog buttons: 0 sends a progress screen's task to the background (the screen unregisters and
 * closes, the task goes on with its notification), 1 cancels the task of a progress screen, any
 * other kind just closes the activity.
 */
public final class ButtonListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int kind;

    public ButtonListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
            case 1: {
                lib3c_ui_progress progress = (lib3c_ui_progress) activity;
                if (progress.connection != null)
                    progress.connection.sendMessage(kind == 0 ? 2 : 1);
                progress.finish();
                progress.overridePendingTransition(0, 0);
                break;
            }
            default:
                activity.finish();
                break;
        }
    }
}
