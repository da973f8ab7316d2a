package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashSet;

import ccc71.nm.R;
import lib3c.ui.widgets.lib3c_check_box;

/**
 * Confirmation dialog reporting yes/no to a ResultCallback6. A typed dialog (any ActionType but
 * PERMANENT) offers a "do not ask again" box: the remembered answer is then given to the callback
 * at once, without a dialog, until show(type) forgets it; only one dialog per type is open at a
 * time. With allowDismiss set, cancelling the dialog marks its type dismissed for the session.
 */
public class ConfirmDialog implements DialogInterface.OnCancelListener {
    public static final Object lock = new Object();
    public static final HashSet<Integer> openDialogs = new HashSet<>();
    private static final HashSet<Integer> dismissedTypes = new HashSet<>();

    public final ActionType type;
    public ResultCallback6 callback;
    public AlertDialog alertDialog;
    public boolean allowDismiss;

    public ConfirmDialog(Context context, int messageId, ResultCallback6 callback) {
        this(context, ActionType.PERMANENT, context.getString(messageId), callback, true);
    }

    public ConfirmDialog(Context context, String message, ResultCallback6 callback) {
        this(context, ActionType.PERMANENT, message, callback, true);
    }

    public ConfirmDialog(Context context, String message, ResultCallback6 callback, boolean yesNo) {
        this(context, ActionType.PERMANENT, message, callback, yesNo);
    }

    public ConfirmDialog(Context context, ActionType type, int messageId, ResultCallback6 callback, boolean yesNo) {
        this(context, type, context.getString(messageId), callback, yesNo);
    }

    /**
     * yesNo gives Yes and No buttons; without it the dialog is a notice with one OK button.
     */
    public ConfirmDialog(Context context, ActionType type, String message, ResultCallback6 callback, boolean yesNo) {
        this.type = type;
        this.callback = callback;
        lib3c_check_box checkBox = null;
        if (type != ActionType.PERMANENT) {
            int remembered = AppHelper.getIntPref(-1, prefKey(type));
            if (remembered != -1) {
                this.callback = null;
                if (callback != null) callback.onResult(remembered == 1);
                return;
            }
            synchronized (lock) {
                if (!openDialogs.add(type.ordinal())) return;
            }
            checkBox = new lib3c_check_box(context);
            checkBox.setText(R.string.text_do_not_ask_again);
        }
        AlertBuilder builder = new AlertBuilder(context);
        builder.setMessage(message);
        if (checkBox != null) builder.setView(checkBox);
        builder.setPositiveButton(yesNo ? R.string.text_yes : android.R.string.ok, new ConfirmButtonListener(this, type, checkBox));
        if (yesNo) builder.setNegativeButton(R.string.text_no, new ConfirmButtonListener(this, checkBox, type));
        builder.setOnCancelListener(this);
        this.alertDialog = builder.show(false);
    }

    public void show() {
        if (alertDialog != null) alertDialog.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        synchronized (lock) {
            openDialogs.remove(type.ordinal());
        }
        if (allowDismiss) setDismissed(type);
        if (callback != null) {
            callback.onResult(false);
            callback = null;
        }
    }

    private static String prefKey(ActionType type) {
        return "confirm." + type.name();
    }

    /**
     * Stores the answer given with "do not ask again" ticked.
     */
    public static void rememberChoice(ActionType type, boolean yes) {
        AppHelper.putIntPref(yes ? 1 : 0, prefKey(type));
    }

    /**
     * Forgets the remembered answer and the dismissal, so the type's dialog shows again.
     */
    public static void show(ActionType type) {
        synchronized (lock) {
            dismissedTypes.remove(type.ordinal());
        }
        if (AppHelper.getIntPref(-1, prefKey(type)) != -1) AppHelper.putIntPref(-1, prefKey(type));
    }

    public static void setDismissed(ActionType type) {
        synchronized (lock) {
            dismissedTypes.add(type.ordinal());
        }
    }

    /**
     * Callback told only of a yes; checked is the "do not ask again" box, which a PERMANENT dialog
     * does not show.
     */
    public abstract static class ConfirmListener implements ResultCallback6 {
        public abstract void ok(String text, boolean checked);

        @Override
        public void onResult(boolean result) {
            if (result) ok(null, false);
        }
    }

    public static boolean isDismissed(ActionType type) {
        synchronized (lock) {
            return dismissedTypes.contains(type.ordinal());
        }
    }
}
