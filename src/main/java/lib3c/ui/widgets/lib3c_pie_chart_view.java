/*
 * Pie chart view that measures itself as a square, fits its content into a centred square and
 * sizes a chart unit from it. onMeasure takes the smaller measured side for both dimensions,
 * onSizeChanged reruns computeLayout to refresh the bounds, unit and inset fields, and setData
 * stores the entry list and requests a redraw. Unlike lib3c_pie_chart, the unit here is a tenth of
 * the square side and the left and right content margins are kept in fields. The one-argument
 * constructor skips computeLayout, so its paints are configured only on the first size change.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.core.AppHelper;
import core.MiscUtils;

import java.util.ArrayList;

public class lib3c_pie_chart_view extends View {
    // *******************************************************************************
    // VARIABLES
    // *******************************************************************************
    // our list of values
    public ArrayList data;
    
    public final Paint highlightPaint = new Paint();
    public final Paint outlinePaint = new Paint();
    public final Paint fillPaint = new Paint();
    public int viewWidth;
    public int viewHeight;
    // size of one chart unit, used as the highlight stroke width
    public float unit;
    // inset of the chart rectangle, half a unit
    public float inset;
    /**
     * Left and right content margins after the square is centred, each measured inward from its
     * own edge; computeLayout rewrites both on every call.
     */
    public int contentLeft;
    public int contentRight;

    // ******************************************************************************
    // CONSTRUCTOR
    // ******************************************************************************
    public lib3c_pie_chart_view(Context context) {
        super(context);
        new Rect();
        data = null;
    }

    public lib3c_pie_chart_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Rect();
        data = null;
        // Called before layout, when the sizes are still zero; onSizeChanged repeats the
        // computation with the real size.
        computeLayout();
    }

    // ******************************************************************************
    // PRIVATE METHODS
    // ******************************************************************************
    public void computeLayout() {
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setStrokeWidth(0.5f);

        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        // Only the left and right margins are stored in fields; the top and bottom margins stay
        // local to this method.
        contentLeft = getPaddingLeft();
        int contentTop = getPaddingTop();
        contentRight = getPaddingRight();
        int contentBottom = getPaddingBottom();
        
        viewWidth = getWidth();
        viewHeight = getHeight();
        // we have a square
        if (viewWidth > viewHeight) {
            // adjust left and right
            int dim = (viewWidth - viewHeight) / 2;
            contentLeft += dim;
            contentRight += dim;
            unit = (viewHeight - contentTop - contentBottom) / 10f;
        }
        else {
            // adjust top and bottom
            int dim = (viewHeight - viewWidth) / 2;
            contentTop += dim;
            contentBottom += dim;
            unit = (viewWidth - contentLeft - contentRight) / 10f;
        }
        
        // With unit 20 the inset is 10, so the rectangle edges sit ten pixels inside the content
        // bounds.
        inset = unit / 2.0f;
        
        // create the highlight paint
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setColor(0x88FF0000);
        highlightPaint.setStrokeWidth(unit);
		RectF bar_rect = new RectF(
				contentLeft + inset,
				contentTop + inset,
				viewWidth - contentRight - inset,
				viewHeight - contentBottom - inset);
    }
    
    // ******************************************************************************
    // EVENT HANDLERS
    // ******************************************************************************
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rerun on every resize, because the margins, unit and inset all depend on the laid-out
        // size.
        computeLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // get dimensions
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The spec sizes are used whatever the mode, so EXACTLY, AT_MOST and UNSPECIFIED specs all
        // yield their raw size values.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        // set to the smaller
        if (width > height) {
            width = height;
        }
        setMeasuredDimension(width, width);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Nothing is drawn until setData has supplied a list.
        if (data == null) return;

        final int dSize = data.size();

        if (dSize > 0) {
            MiscUtils.checkEntry(data.get(0));
            throw null;
        }
        
        if (data.size() > 0) {
            MiscUtils.checkEntry(data.get(0));
            if (1 < dSize) {
                MiscUtils.checkEntry(data.get(1));
                throw null;
            }
            throw null;
        }
    }

    // ******************************************************************************
    // PUBLIC METHODS
    // ******************************************************************************

    public void setData(ArrayList<Object> new_data, boolean show) {
        AppHelper.isLightTheme();
        
        // remember new data
        data = new_data;
        
        if (data.size() > 0) {
            MiscUtils.checkEntry(data.get(0));
            throw null;
        }
        
        // Schedules onDraw so that it reads the newly stored list.
        invalidate();
    }

    public ArrayList<Object> getData() {
    	// Returns the caller's list itself, so changes made through it appear on the next draw.
    	return data;
    }
}
