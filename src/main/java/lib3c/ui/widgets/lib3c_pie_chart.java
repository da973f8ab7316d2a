/*
 * Square-fitted pie chart view that keeps a list of entries and recomputes its paints and geometry
 * whenever its size changes. computeLayout derives centred content bounds and a chart unit from
 * the padded view size, onSizeChanged calls it on each resize, and setData stores the list and
 * requests a redraw. The one-argument constructor skips computeLayout, so its paints are
 * configured only once the first size change arrives.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.core.AppHelper;
import core.MiscUtils;

import java.util.ArrayList;

public class lib3c_pie_chart extends View {
    // *******************************************************************************
    // VARIABLES
    // *******************************************************************************
    // our list of values
    public ArrayList               data         = null;
    public final Paint           highlightPaint   = new Paint();
    public final Paint           outlinePaint     = new Paint();
    public final Paint           fillPaint        = new Paint();
    public int                   viewWidth;
    public int                   viewHeight;
    // size of one chart unit, used as the highlight stroke width
    public float                 unit;

    // ******************************************************************************
    // CONSTRUCTOR
    // ******************************************************************************
    public lib3c_pie_chart(Context context) {
        super(context);
    }

    public lib3c_pie_chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before layout, when getWidth and getHeight are still zero, so unit comes out as
        // zero, or negative if there is horizontal padding; onSizeChanged recomputes it once the
        // real size is known.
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

        // The padding values seed the content bounds; contentRight and contentBottom are distances
        // from the right and bottom edges, not coordinates.
        int contentLeft = getPaddingLeft();
        int contentTop = getPaddingTop();
        int contentRight = getPaddingRight();
        int contentBottom = getPaddingBottom();

        viewWidth = getWidth();
        viewHeight = getHeight();
        // we have a square
        if (viewWidth > viewHeight) {
            // adjust left and right
            int dim = (viewWidth - viewHeight) / 2;
            contentLeft += dim;
            contentRight += dim;
            unit = (viewHeight - contentTop - contentBottom) / 8f;
        } else {
            // adjust top and bottom
            int dim = (viewHeight - viewWidth) / 2;
            contentTop += dim;
            contentBottom += dim;
            unit = (viewWidth - contentLeft - contentRight) / 8f;
        }

        // Gives one and a half units, so in the 200x100 example the rectangle edges sit 18.75
        // inside the content bounds.
        float inset = (float) (unit * 1.5);

        // create the highlight paint
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setColor(0x88FF0000);
        highlightPaint.setStrokeWidth(unit);
        RectF bar_rect = new RectF(
                contentLeft + inset, contentTop + inset,
                viewWidth - contentRight - inset,
                viewHeight - contentBottom - inset
        );
    }

    // ******************************************************************************
    // EVENT HANDLERS
    // ******************************************************************************
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rerun on every size change, because viewWidth, viewHeight and unit all depend on the
        // laid-out size.
        super.onSizeChanged(w, h, oldw, oldh);
        computeLayout();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draws nothing until setData has supplied a list.
        if (data == null) {
            return;
        }

        if (data.size() > 0) {
            MiscUtils.checkEntry(data.get(0));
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

    /**
     * Returns the stored list itself rather than a copy, so callers share it with the view.
     */
    public ArrayList<Object> getData() {
        return data;
    }
}
