/*
 * A button built on lib3c_raw_button that hides its compound drawables when the app uses the
 * default icon theme and the button shows text. It also restyles itself from the app's main button
 * style. The hideDrawables flag is set by the constructor and by every setText call. Each of the
 * six compound-drawable overrides checks that flag, the icon theme and edit mode, and clears all
 * four drawables when hiding applies. The constructor also forces a text size when XML gives none,
 * and for a non-negative style it sets the background, padding and, in some cases, the text color.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import app.core.AppHelper;
import app.core.UiHelper;
import app.core.CommonUtils;

public class lib3c_button extends lib3c_raw_button {
    public lib3c_button(Context context) {
        this(context, null);
    }

    /**
     * The constructor always overwrites the initial value. After that, setText keeps it true only
     * while non-empty text is shown under the default icon theme.
     */
    public boolean hideDrawables = true;

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Hiding needs all three conditions: not in the layout editor, the default icon theme, and
        // hideDrawables. Whatever drawables were passed, all four sides are then cleared.
        if (!isInEditMode() && AppHelper.usesDefaultIconTheme(getContext()) && hideDrawables) {
            super.setCompoundDrawables(null, null, null, null);
        }
        else {
            super.setCompoundDrawables(left, top, right, bottom);
        }
    }

    @Override
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        if (!isInEditMode() && AppHelper.usesDefaultIconTheme(getContext()) && hideDrawables) {
            super.setCompoundDrawables(null, null, null, null);
        }
        else {
            super.setCompoundDrawablesRelative(start, top, end, bottom);
        }
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        if (!isInEditMode() && AppHelper.usesDefaultIconTheme(getContext()) && hideDrawables) {
            super.setCompoundDrawables(null, null, null, null);
        }
        else {
            super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        }
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(int start, int top, int end, int bottom) {
        // When hiding, the resource ids are never resolved, so no drawable is loaded.
        if (!isInEditMode() && AppHelper.usesDefaultIconTheme(getContext()) && hideDrawables) {
            super.setCompoundDrawables(null, null, null, null);
        }
        else {
            super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        if (!isInEditMode() && AppHelper.usesDefaultIconTheme(getContext()) && hideDrawables) {
            super.setCompoundDrawables(null, null, null, null);
        }
        else {
            super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (!isInEditMode() && AppHelper.usesDefaultIconTheme(getContext()) && hideDrawables) {
            super.setCompoundDrawables(null, null, null, null);
        }
        else {
            super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // super.setText runs first so the new text is in place before the flag follows it. Null or
        // empty text turns hiding off for later setter calls, but drawables cleared earlier are
        // not restored.
        super.setText(text, type);
        // Drop the drawables while the button shows a text
        if (!isInEditMode() && AppHelper.usesDefaultIconTheme(getContext()) && text != null && text.length() != 0) {
            hideDrawables = true;
            super.setCompoundDrawables(null, null, null, null);
        }
        else {
            hideDrawables = false;
        }
    }

    @SuppressLint("RestrictedApi")
    public lib3c_button(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The flag is recomputed here because field initializers run only after the superclass
        // constructor returns. That resets hideDrawables to true, whatever any setText call made
        // during the superclass constructor chose.
        if (!isInEditMode() && AppHelper.usesDefaultIconTheme(context) && getText() != null && getText().length() != 0) {
            hideDrawables = true;
            super.setCompoundDrawables(null, null, null, null);
        }
        else {
            hideDrawables = false;
        }

        // Does it have a text size ? - force it
        String textSize = attrs != null ? attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize") : null;
        // Only a missing android:textSize forces a size: 11.2 in the editor, otherwise 70% of
        // AppHelper.getFontSize(). For example, a font size of 16 gives 11.2.
        if (textSize == null)
            if (isInEditMode()) setTextSize(11.2f);
            else setTextSize(AppHelper.getFontSize() * 0.7f);

        int nButtonStyle;
        if (!isInEditMode()) {
            nButtonStyle = UiHelper.getMainButtonStyle(context);
        }
        else {
            // -1 skips all of the styling below in the layout editor.
            nButtonStyle = -1;
        }

        // Style 0 means a transparent background. A style n of 1 or more uses buttonDrawables[n -
        // 1], so style 13 uses index 12. Styles 13 and 14 also multiply the usage color into the
        // background.
        if (nButtonStyle >= 0) {
            if (nButtonStyle == 0) {
                setBackgroundColor(Color.TRANSPARENT);
            }
            else {
                setBackgroundResource(UiHelper.buttonDrawables[nButtonStyle - 1]);

                // Apply usage color
                if (nButtonStyle >= 13 && nButtonStyle <= 14) {
                    setSupportBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
                    setSupportBackgroundTintList(ColorStateList.valueOf(AppHelper.getUsageColor()));
                }
            }

            // Force padding
            float scale = getContext().getResources().getDisplayMetrics().density;
            // Padding is scaled by density: 10dp on the sides below style 15, 15dp from style 15
            // up, and 8dp on top and bottom. At density 2.0, style 15 gets 30px sides and 16px top
            // and bottom.
            int arrowsPadding = (int) ((nButtonStyle < 15 ? 10 : 15) * scale);
            int topPadding = (int) (8 * scale);
            setPadding(arrowsPadding, topPadding, arrowsPadding, topPadding);

            // Odd styles count as dark: style 1 gives 0 % 2 == 0, which is true, and style 2 gives
            // false. Style 0 gives -1 % 2 == -1, so it counts as light.
            boolean isButtonDark = ((nButtonStyle - 1) % 2) == 0;
            // getMainButtonStyle already shifts to the theme's own variant; the text color is set
            // only when the button darkness differs from the theme's lightness, else kept.
            if (isButtonDark == AppHelper.isLightTheme()) return;
            // Reached only when a dark button meets a dark theme or a light button meets a light
            // theme. Dark buttons then get primary_text_dark and light buttons primary_text_light.
            if (isButtonDark)
                setTextColor(CommonUtils.getColorCompat(getContext(), android.R.color.primary_text_dark));
            else
                setTextColor(CommonUtils.getColorCompat(getContext(), android.R.color.primary_text_light));
        }
    }
}
