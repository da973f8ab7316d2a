/*
 * Styles the platform switch with a 48 dp minimum height, a usage-color thumb, text scaled from
 * the app font size and extra vertical padding; checking it tints the track with the usage color.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Switch;

import app.core.AppHelper;

public class lib3c_switch extends Switch {
    public lib3c_switch(Context context) {
        this(context, null);
    }

    public lib3c_switch(Context context, AttributeSet attrs) {
        super(context, attrs);

        // This runs before the edit-mode return, so previews keep the same touch height.
        setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));

        if (isInEditMode()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setThumbTintList(ColorStateList.valueOf(AppHelper.getUsageColor()));
        }

        setTextSize(AppHelper.getFontSize() * 0.7f);
        int padding = 0;
        if (attrs != null) {
            // Reads android:padding as a raw int from the attribute set, or 0 if it is absent; it
            // is applied to both sides, and 15 dp more is added above and below.
            padding = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "padding", 0);
        }
        int topPadding = padding + (int) (15 * getContext().getResources().getDisplayMetrics().density);
        setPadding(padding, topPadding, padding, topPadding);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        Drawable dr = this.getTrackDrawable();
        if (dr != null) {
            // mutate() gives this switch its own drawable state, so the color filter does not
            // reach other views that share the track drawable.
            dr = dr.mutate();
            if (checked) {
                dr.setColorFilter(AppHelper.getUsageColor(), PorterDuff.Mode.MULTIPLY);
            }
            else {
                dr.setColorFilter(null);
            }
        }
    }
}
