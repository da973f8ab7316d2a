/*
 * Edit text whose back key can close an activity or dialog before the input method sees the key,
 * and whose background is recolored to the app's usage color. setActivityBackButton or
 * setDialogDismissButton picks the target, and the activity wins when both are set. With neither
 * set, the back key is handled normally.
 */
package lib3c.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import app.core.AppHelper;

public class lib3c_edit_text extends AppCompatEditText {
    public Activity activity;
    public Dialog dialog;
    /**
     * Built on the first background call and reused for every later one.
     */
    public ColorMatrixColorFilter tintFilter;

    public lib3c_edit_text(Context context) {
        super(context);
    }

    public lib3c_edit_text(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Consumes both the down and up events of the back key but acts only on the up, so one
        // press triggers one action.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (activity != null) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    activity.onBackPressed();
                }
                return true;
            }
            else if (dialog != null) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                return true;
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void setActivityBackButton(Activity activity) {
        this.activity = activity;
    }

    public void setDialogDismissButton(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        try {
            if (!isInEditMode()) {
                // Apply the usage color filter
                if (tintFilter == null) {
                    int color = AppHelper.getUsageColor();
                    // Zeroes the drawable's color channels and adds the usage color's red, green
                    // and blue as fixed offsets, keeping alpha. For example, 0xFF33B5E5 turns
                    // every pixel into (51, 181, 229) at that pixel's own alpha.
                    float[] mat = new float[]
                            {
                                    // R ,  G ,  B ,  A , offs
                                    0, 0, 0, 0, (color & 0x00FF0000) >> 16,
                                    0, 0, 0, 0, (color & 0x0000FF00) >> 8,
                                    0, 0, 0, 0, (color & 0x000000FF),
                                    0, 0, 0, 1, 0,};
                    tintFilter = new ColorMatrixColorFilter(mat);
                }
                drawable.setColorFilter(tintFilter);
            }
        }
        catch (Exception e) {
        }
        // Any failure while tinting is swallowed, so the background is still set, just untinted.
        super.setBackgroundDrawable(drawable);
    }


}
