/*
 * Lays out a square, centered ring chart. onMeasure forces equal sides, and onSizeChanged calls
 * updateLayout. updateLayout centers a square inside the view's padding, sizes the track stroke to
 * a twentieth of its side and caches the track oval in bounds. setData keeps the list it is given
 * and requests a redraw, and onDraw does nothing while no list is set.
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

import app.core.StringUtils;
import app.core.AppHelper;

import java.util.List;

/**
 * A class that draws a circle chart
 */
public class lib3c_circle_chart_view extends View {
    public final Paint trackPaint = new Paint();
    public final Paint borderPaint = new Paint();
    public final Paint fillPaint = new Paint();
    
    // Internal measures
    public float segmentWidth;
    /**
     * Padding plus the centering offset added by updateLayout, not the raw view padding.
     */
    public int paddingLeft;
    public int paddingRight;
    public int viewWidth;
    public int viewHeight;
    /**
     * Half the stroke width; bounds is pulled in by it so the stroke, centered on the oval, stays
     * inside the square.
     */
    public float inset;
    
    // Actual data to draw
    public List data = null;

    // A cache for the track oval
    public RectF bounds;
    private Rect circleBounds = new Rect();
    
 // Public constructors

	public lib3c_circle_chart_view(Context context) {
		super(context);
	}

	public lib3c_circle_chart_view(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Until layout has happened the size is 0, so this early call yields zero measures;
		// onSizeChanged redoes the work once the real size is known.
		updateLayout();
	}

 // Our data setters

	public void setMax(long i) {
    	// Do nothing
    }
    
	public void setData(List<Object> list, boolean coloredHistogram) {
        boolean lightTheme = AppHelper.isLightTheme();
    	// Keeps a reference to the caller's list, not a copy.
    	data = list;
        int size = list.size();
        for (int i=0; i<size; i++) {
        	StringUtils.consume(data.get(i));
        	if (coloredHistogram) {
        		lib3c_histogram_view.colorAt(i, lightTheme);
        		throw null;
        	}
        }
        // Requests a redraw so onDraw sees the new list.
        invalidate();
    }   
    
 // Real drawing

    public final void updateLayout() {
		Paint paint = borderPaint;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(0.5f);
		
		paint = fillPaint;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		
        paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        
        viewWidth = getWidth();
        viewHeight = getHeight();

        // Keep it centered
        if (viewWidth > viewHeight) {
	        paddingLeft += (viewWidth - viewHeight) / 2;
	        paddingRight += (viewWidth - viewHeight) / 2;
	        segmentWidth = (viewHeight - paddingTop - paddingBottom) / 20f;
        } else {
        	paddingTop += (viewHeight - viewWidth) / 2;
        	paddingBottom += (viewHeight - viewWidth) / 2;
        	segmentWidth = (viewWidth - paddingLeft - paddingRight) / 20f;
        }
        
        inset = segmentWidth / 2;
        
        Paint trackPaint = this.trackPaint;
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0x88FF0000);
        trackPaint.setStrokeWidth(segmentWidth);
        
        // The oval is inset on every side so the full stroke width fits inside the centered
        // square.
        bounds = new RectF(
                paddingLeft + inset,
                paddingTop + inset,
                viewWidth - paddingRight - inset,
                viewHeight - paddingBottom - inset);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // nothing to draw without data
        if (data == null)
        	return;

        new RectF(bounds);

        if (0 < data.size()) {
        	StringUtils.consume(data.get(0));
        	throw null;
        }

        if (0 < data.size()) {
        	StringUtils.consume(data.get(0));
        	throw null;
        }
    }

    // Just make sure we are square
    @Override 
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
        	height = MeasureSpec.getSize(heightMeasureSpec);
        }

        // Both sides take the smaller size, so 400x300 becomes 300x300; a spec of size 0 on either
        // axis gives 0x0.
        if (width > height)
        	width = height;
        else
        	height = width;
        setMeasuredDimension(width, height);
    }
    
    // Update our layout whenever the size changes
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    	// Needed because updateLayout reads getWidth and getHeight, which hold the new size only
    	// by this point.
    	updateLayout();
    }
}
