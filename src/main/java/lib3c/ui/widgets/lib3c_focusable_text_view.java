/*
 * Text view that shows a faint translucent grey background while it holds focus and a fully
 * transparent one otherwise.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class lib3c_focusable_text_view extends lib3c_text_view {
    public lib3c_focusable_text_view(Context context) {
        super(context);
    }

    public lib3c_focusable_text_view(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public lib3c_focusable_text_view(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onFocusChanged(boolean focused, int direction,  Rect previouslyFocusedRect) {
        // Base focus handling runs first. Alpha 0x20 gives a light tint, and a zero alpha clears
        // it. Either call replaces whatever background the view had before.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused)
            setBackgroundColor(0x20202020);
        else
            setBackgroundColor(0x00000000);
    }
}
