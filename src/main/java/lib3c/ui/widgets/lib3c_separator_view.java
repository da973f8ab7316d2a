/*
 * Draws a flat colored bar that fills whatever size its parent offers; its default tint is the
 * usage color at reduced alpha.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

import app.core.AppHelper;

public class lib3c_separator_view extends View {

    public lib3c_separator_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Masking with 0x80FFFFFF halves an opaque color's alpha to 0x80; the layout editor gets a
        // fixed color instead.
        setColor(isInEditMode() ? 0x8033B5E5 : (AppHelper.getUsageColor() & 0x80FFFFFF));

        // Clearing the state list animator leaves the bar with no animated state changes.
        setStateListAnimator(null);
    }

    public lib3c_separator_view(Context context) {
        this(context, null);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int obtainedW = MeasureSpec.getSize(widthMeasureSpec);
        int obtainedH = MeasureSpec.getSize(heightMeasureSpec);
        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        // Takes the full offered size in EXACTLY and AT_MOST modes and falls back to the suggested
        // minimum only when a dimension is UNSPECIFIED.
        setMeasuredDimension((modeW == MeasureSpec.UNSPECIFIED ? getSuggestedMinimumWidth() : obtainedW),
                (modeH == MeasureSpec.UNSPECIFIED ? getSuggestedMinimumHeight() : obtainedH));
    }

    /**
     * Each call replaces the background with a new rectangle drawable in the given color.
     */
    public void setColor(int color) {
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setColor(color);
        setBackground(shape);
    }
}
