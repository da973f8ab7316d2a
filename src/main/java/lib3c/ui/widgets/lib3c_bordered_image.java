/*
 * A FrameLayout that inflates a layout holding nine ImageViews, one center view and eight named
 * for the sides and corners, and shows the same drawable in all of them. The constructor tints the
 * eight outer views with a translucent shade picked from the app's night mode. It then takes the
 * drawable and center tint from android:src and android:color, or from built-in defaults when
 * there are no attributes. setImageResource changes all nine views together, setOutlineColor
 * retints the outer views and setTintColor(int) retints only the center. Every tint goes through
 * setTintColor(ImageView, int).
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ccc71.nm.R;

import lib3c.lib3c_root;

public class lib3c_bordered_image extends FrameLayout {
    public final ImageView centerImage;
    public final ImageView leftImage;
    public final ImageView rightImage;
    public final ImageView topImage;
    public final ImageView bottomImage;
    public final ImageView topLeftImage;
    public final ImageView topRightImage;
    public final ImageView bottomLeftImage;
    public final ImageView bottomRightImage;

    /**
     * All nine views need the same drawable so that the outer copies keep matching the center
     * shape.
     */
    public void setImageResource(int res) {
        centerImage.setImageResource(res);
        leftImage.setImageResource(res);
        rightImage.setImageResource(res);
        topImage.setImageResource(res);
        bottomImage.setImageResource(res);
        topLeftImage.setImageResource(res);
        topRightImage.setImageResource(res);
        bottomLeftImage.setImageResource(res);
        bottomRightImage.setImageResource(res);
    }

    /**
     * Only the eight outer views are tinted here; the center keeps the tint given by
     * setTintColor(int).
     */
    public void setOutlineColor(int colorOutline) {
        setTintColor(leftImage, colorOutline);
        setTintColor(leftImage, colorOutline);
        setTintColor(rightImage, colorOutline);
        setTintColor(topImage, colorOutline);
        setTintColor(bottomImage, colorOutline);
        setTintColor(topLeftImage, colorOutline);
        setTintColor(topRightImage, colorOutline);
        setTintColor(bottomLeftImage, colorOutline);
        setTintColor(bottomRightImage, colorOutline);
    }

    /**
     * Only the center is retinted, so the outline shade stays as it is.
     */
    public void setTintColor(int colorOutline) {
        setTintColor(centerImage, colorOutline);
    }

    /**
     * Without attributes, the constructor uses the loading drawable and a black or white center
     * tint.
     */
    public lib3c_bordered_image(@NonNull Context context) {
        this(context, null);
    }

    @SuppressWarnings("ConstantConditions")
    public lib3c_bordered_image(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflate into this ViewGroup
        final View v = View.inflate(context, R.layout.lib3c_bordered_image, this);

        // Get main view
        centerImage = v.findViewById(R.id.tv_center);
        leftImage = v.findViewById(R.id.tv_left);
        rightImage = v.findViewById(R.id.tv_right);
        topImage = v.findViewById(R.id.tv_top);
        bottomImage = v.findViewById(R.id.tv_bottom);
        topLeftImage = v.findViewById(R.id.tv_top_left_text);
        topRightImage = v.findViewById(R.id.tv_top_right_text);
        bottomLeftImage = v.findViewById(R.id.tv_bottom_left_text);
        bottomRightImage = v.findViewById(R.id.tv_bottom_right_text);

        // Detect light theme
        boolean isLightTheme = (lib3c_root.getAppContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO;
        // The shade comes from the application context's night-mode bits, not from this view's
        // context. Alpha 0x88 makes it translucent: a light theme gets 0x88ffffff around a black
        // center, a dark theme 0x88000000 around a white one.
        int shadowColor;
        if (isLightTheme) {
            shadowColor = 0x88ffffff;
        }
        else {
            shadowColor = 0x88000000;
        }

        // Set outline color
        setTintColor(leftImage, shadowColor);
        setTintColor(leftImage, shadowColor);
        setTintColor(rightImage, shadowColor);
        setTintColor(topImage, shadowColor);
        setTintColor(bottomImage, shadowColor);
        setTintColor(topLeftImage, shadowColor);
        setTintColor(topRightImage, shadowColor);
        setTintColor(bottomLeftImage, shadowColor);
        setTintColor(bottomRightImage, shadowColor);

        // With XML attributes, android:src and android:color are read; a missing color falls back
        // to the theme's default center tint.
        if (attrs != null) {
            // Drawable
            setImageResource(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0));
            // Image color
            setTintColor(attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "color", isLightTheme ? Color.BLACK : Color.WHITE));
        }
        else {
            // Defaults
            setImageResource(R.drawable.loading);
            setTintColor(isLightTheme ? Color.BLACK : Color.WHITE);
        }
    }

    @SuppressLint("RestrictedApi")
    public void setTintColor(ImageView view, @ColorInt int color) {
        // MULTIPLY multiplies the tint into the drawable's pixels, so white areas take the tint
        // color and transparent areas stay transparent.
        view.setImageTintMode(PorterDuff.Mode.MULTIPLY);
        // A single empty state set matches every view state, so the list acts as one fixed color
        // whatever the view's state.
        int[][] states = {new int[]{}};
        int[] colors = {color};
        ColorStateList tintList = new ColorStateList(states, colors);
        view.setImageTintList(tintList);
    }
}
