/*
 * A FrameLayout that inflates nine TextViews, a center one plus eight named for the sides and
 * corners, and keeps their text and size in step. The outer copies get a translucent shade chosen
 * from the app's night mode, or a fixed dark shade in the layout editor, while the center keeps
 * its own color. XML attributes supply a text resource, the center color and one layout gravity
 * that is applied to all nine views. setText and setTextSize change every view, setTextColor
 * changes only the center and setOutlineColor changes only the outer eight.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ccc71.nm.R;

import lib3c.lib3c_root;

public class lib3c_bordered_text extends FrameLayout {
    public final TextView centerText;
    public final TextView leftText;
    public final TextView rightText;
    public final TextView topText;
    public final TextView bottomText;
    public final TextView topLeftText;
    public final TextView topRightText;
    public final TextView bottomLeftText;
    public final TextView bottomRightText;

    /**
     * All nine views must hold the same string, or the outer copies would no longer match the
     * center text.
     */
    public void setText(CharSequence str) {
        centerText.setText(str);
        leftText.setText(str);
        rightText.setText(str);
        topText.setText(str);
        bottomText.setText(str);
        topLeftText.setText(str);
        topRightText.setText(str);
        bottomLeftText.setText(str);
        bottomRightText.setText(str);
    }

    /**
     * An id of 0 means no text: all nine views are cleared instead of calling getString, which
     * throws for id 0.
     */
    public void setText(int strRes) {
        if (strRes != 0)
            setText(getContext().getString(strRes));
        else
            setText("");
    }

    /**
     * The value goes straight to TextView.setTextSize(float), so it is in scaled pixels (sp).
     */
    public void setTextSize(float textSize) {
        centerText.setTextSize(textSize);
        leftText.setTextSize(textSize);
        rightText.setTextSize(textSize);
        topText.setTextSize(textSize);
        bottomText.setTextSize(textSize);
        topLeftText.setTextSize(textSize);
        topRightText.setTextSize(textSize);
        bottomLeftText.setTextSize(textSize);
        bottomRightText.setTextSize(textSize);
    }

    /**
     * Only the center changes; the outline copies keep the shade set by the constructor or
     * setOutlineColor.
     */
    public void setTextColor(@ColorInt int textColor) {
        centerText.setTextColor(textColor);
    }

    public void setDrawable(int res) {
    }

    /**
     * Restores or changes the outline shade on the eight outer views without touching the center
     * color.
     */
    public void setOutlineColor(int colorOutline) {
        leftText.setTextColor(colorOutline);
        rightText.setTextColor(colorOutline);
        topText.setTextColor(colorOutline);
        bottomText.setTextColor(colorOutline);
        topLeftText.setTextColor(colorOutline);
        topRightText.setTextColor(colorOutline);
        bottomLeftText.setTextColor(colorOutline);
        bottomRightText.setTextColor(colorOutline);
    }

    /**
     * Without attributes, no text is set and the layout's own gravity and center color are kept.
     */
    public lib3c_bordered_text(@NonNull Context context) {
        this(context, null);
    }

    @SuppressWarnings("ConstantConditions")
    public lib3c_bordered_text(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflate into this ViewGroup
        final View v = View.inflate(context, R.layout.lib3c_bordered_text, this);

        // Get main view
        centerText = v.findViewById(R.id.tv_center);
        leftText = v.findViewById(R.id.tv_left);
        rightText = v.findViewById(R.id.tv_right);
        topText = v.findViewById(R.id.tv_top);
        bottomText = v.findViewById(R.id.tv_bottom);
        topLeftText = v.findViewById(R.id.tv_top_left_text);
        topRightText = v.findViewById(R.id.tv_top_right_text);
        bottomLeftText = v.findViewById(R.id.tv_bottom_left_text);
        bottomRightText = v.findViewById(R.id.tv_bottom_right_text);

        // Detect light theme
        int shadowColor;
        // In the layout editor lib3c_root's application context is never read, and the dark shade
        // is always used.
        if (isInEditMode()) {
            shadowColor = 0x88000000;
        }
        else {
            boolean isLightTheme = (lib3c_root.getAppContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO;
            // A light theme gets a translucent white outline (0x88ffffff), any other night mode a
            // translucent black one.
            shadowColor = isLightTheme ? 0x88ffffff : 0x88000000;
        }

        // Set outline color
        leftText.setTextColor(shadowColor);
        rightText.setTextColor(shadowColor);
        topText.setTextColor(shadowColor);
        bottomText.setTextColor(shadowColor);
        topLeftText.setTextColor(shadowColor);
        topRightText.setTextColor(shadowColor);
        bottomLeftText.setTextColor(shadowColor);
        bottomRightText.setTextColor(shadowColor);

        // android:text is read only as a resource id, so a literal string yields 0 and
        // setText(int) clears the views. A missing textColor keeps the center's current color.
        // layout_gravity is read as a plain int, 0 when absent, and written into every child's
        // FrameLayout.LayoutParams; the casts hold because the children were inflated into this
        // FrameLayout.
        if (attrs != null) {
            // Text
            setText(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0));
            // Text color
            setTextColor(attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textColor", centerText.getCurrentTextColor()));
            // Gravity
            int gravity = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "layout_gravity", 0);
            ((LayoutParams) centerText.getLayoutParams()).gravity = gravity;
            ((LayoutParams) leftText.getLayoutParams()).gravity = gravity;
            ((LayoutParams) rightText.getLayoutParams()).gravity = gravity;
            ((LayoutParams) topText.getLayoutParams()).gravity = gravity;
            ((LayoutParams) bottomText.getLayoutParams()).gravity = gravity;
            ((LayoutParams) topLeftText.getLayoutParams()).gravity = gravity;
            ((LayoutParams) topRightText.getLayoutParams()).gravity = gravity;
            ((LayoutParams) bottomLeftText.getLayoutParams()).gravity = gravity;
            ((LayoutParams) bottomRightText.getLayoutParams()).gravity = gravity;
        }
    }
}
