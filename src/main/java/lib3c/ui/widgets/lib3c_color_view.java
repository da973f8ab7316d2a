/*
 * Draws a hue ring with a disc in its middle that shows the current color, and lets the user drag
 * around the ring to pick a hue and tap the disc to confirm it. onMeasure and onDraw derive the
 * center and the disc radius from the view size. onTouchEvent turns the touch angle into a hue by
 * interpolating the hueColors table, stores it in selectorPaint and reports every change through
 * the IntResultCallback. A press that starts and ends on the disc reports the color through
 * onColorSelectedListener. setInitialColor supplies selectorPaint, and until then onDraw borrows
 * huePaint for it.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.core.ColorChannelListener;
import app.core.IntResultCallback;
import app.core.Marker5;

/**
 * A color wheel to pick a hue, showing the selected color in its center.
 *
 */
public class lib3c_color_view extends View {
    public RectF oval;
    public final Paint huePaint;
    public Paint selectorPaint;
    public int   centerX, centerY;
    /**
     * True while a tracked press is over the disc; it selects full or half alpha for the tracking
     * ring.
     */
    public boolean inside;
    /**
     * True when the current press began on the disc; while it is set, moves only update inside and
     * never pick a hue.
     */
    public boolean tracking;
    /**
     * Starts at 30, which the constructor uses as the ring's stroke width, and is then recomputed
     * as the disc radius.
     */
    public int radius = 30;
    public IntResultCallback colorUpdater;
    public Marker5 onColorSelectedListener;
    
    /**
     * Seven stops with red at both ends, so the ring closes without a seam; six equal intervals
     * span the full circle.
     */
    public final int[] hueColors = {
	    0xFFFF0000,
	    0xFFFF00FF,
	    0xFF0000FF,
	    0xFF00FFFF,
	    0xFF00FF00,
	    0xFFFFFF00,
	    0xFFFF0000,
    };

    // Public constructors

	public lib3c_color_view(Context context) {
		this(context, null);
	}

	public lib3c_color_view(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Centered at the origin because onDraw translates the canvas to the view center before
		// drawing.
		SweepGradient s = new SweepGradient(0, 0, hueColors, null);
        
        huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        huePaint.setShader(s);
        huePaint.setStyle(Paint.Style.STROKE);
        // radius still holds 30 here, so the ring stroke stays 30 pixels however radius changes
        // later.
        huePaint.setStrokeWidth(radius);

        centerX = (int) (80 * context.getResources().getDisplayMetrics().density);
        centerY = (int) (80 * context.getResources().getDisplayMetrics().density);
        radius = (int) (centerX / 2.5);
        // The ring path is pulled in by half the stroke so its outer edge reaches centerX; at
        // density 2, centerX 160 gives r = 145 and a disc radius of 64.
        float r = centerX - huePaint.getStrokeWidth()*0.5f;
        oval = new RectF(-r, -r, r, r);
	}

	/**
	 * Called during a draw pass.
	 * @param canvas The canvas on which to draw the view.
	 */
    @Override
    public final void onDraw(Canvas canvas) {
    	centerX = getWidth() / 2;
    	centerY = getHeight() / 2;
    	radius = (int) (centerX / 2.5);
    	
        float r = centerX - huePaint.getStrokeWidth()*0.5f;

        if (oval == null)
        	oval = new RectF(-r, -r, r, r);
        if (oval.left != r) {	        
        	oval.left = oval.top = -r;
        	oval.right = oval.bottom = r;
        }
        
        // Both offsets use centerX, so the wheel is centered in a square view.
        canvas.translate(centerX, centerX);
        canvas.drawOval(oval, huePaint);
        // Without setInitialColor, the disc is drawn with the ring's paint.
        if (selectorPaint == null)
        	selectorPaint = huePaint;
        canvas.drawCircle(0, 0, radius, selectorPaint);

        if (tracking) {
        	// setAlpha alters the paint color, so the color is saved and restored after the ring,
        	// and the style is saved and restored as well for the next draw.
        	int color = selectorPaint.getColor();
        	Paint.Style style = selectorPaint.getStyle();
            selectorPaint.setStyle(Paint.Style.STROKE);
            if (inside) {
                selectorPaint.setAlpha(0xFF);
            } else {
                selectorPaint.setAlpha(0x80);
            }
            // The ring sits just outside the disc, offset by the selector's stroke width.
            canvas.drawCircle(0, 0, radius + selectorPaint.getStrokeWidth(), selectorPaint);

            selectorPaint.setStyle(style);
            selectorPaint.setColor(color);
        }
    }

    /**
     * Called to determine the size requirements for this View.
     * @param widthMeasureSpec Horizontal space requirements as imposed by the parent.
     * @param heightMeasureSpec Vertical space requirements as imposed by the parent.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is twice centerX on each side.
        int desiredWidth = centerX<<1;
        int desiredHeight = centerX<<1;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;

        //Measure Width
        switch (widthMode) {
        case MeasureSpec.AT_MOST:
                width = widthSize < desiredWidth ? widthSize : desiredWidth;
                break;
        case MeasureSpec.EXACTLY:
                width = widthSize;
                // an exact width is also used as the size for the height
                heightSize = widthSize;
                break;
        case MeasureSpec.UNSPECIFIED:
                width = desiredWidth;
                break;
        default:
                width = widthSize;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height;

        switch (heightMode) {
        case MeasureSpec.AT_MOST:
                height = heightSize < desiredHeight ? heightSize : desiredHeight;
                break;
        case MeasureSpec.EXACTLY:
                height = heightSize;
                // An exact height overrides the width in the same way, so when both specs are
                // EXACTLY the height wins.
                width = heightSize;
                break;
        case MeasureSpec.UNSPECIFIED:
                height = desiredHeight;
                break;
        default:
                height = heightSize;
        }

        // The center becomes a quarter of width plus height, that is, half of the average side:
        // 300 by 200 gives centerX 125 and a disc radius of 50.
        centerX = (width+height)>>2;
        centerY = (width+height)>>2;
        radius = (int) (centerX / 2.5);
        setMeasuredDimension(width, height);
    }

    public void setOnColorSelectedListener(Marker5 onColorSelectedListener) {
        this.onColorSelectedListener = onColorSelectedListener;
    }

	public void setOnColorChangeUpdater(IntResultCallback colorUpdater) {
		this.colorUpdater = colorUpdater;
	}
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - centerX;
        float y = event.getY() - centerY;
        boolean inCenter = Math.sqrt(x*x + y*y) <= radius;
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A press on the disc starts tracking; a press elsewhere falls through to the move
            // case, so a press on the ring picks a hue immediately.
            tracking = inCenter;
            if (inCenter) {
                inside = true;
                invalidate();
                break;
            }
        case MotionEvent.ACTION_MOVE:
            if (tracking) {
                if (inside != inCenter) {
                    inside = inCenter;
                    invalidate();
                }
            } else {
                // With screen y growing downward the angle increases clockwise, the same direction
                // as the sweep gradient; negative angles are shifted up below so that unit lies in
                // 0..1.
                float angle = (float) Math.atan2(y, x);
                // need to turn angle [-PI ... PI] into unit [0....1]
                float unit = angle / 6.283185f;
                if (unit < 0) {
                    unit += 1;
                }
                
                Paint paint = selectorPaint;
                int   value;
                int[] color = hueColors;
                
                // current hue
                if (unit <= 0) {
                    value = color[0];
                } else if (unit >= 1) {
                	value = color[color.length - 1];
                } else {
	                // specified interval
	                unit *= color.length - 1;
	                int i = (int) unit;
	                unit -= i;
	
	                int c0 = color[i];
	                int c1 = color[i+1];
	                int a = ave(Color.alpha(c0), Color.alpha(c1), unit);
	                int r = ave(Color.red(c0), Color.red(c1), unit);
	                int g = ave(Color.green(c0), Color.green(c1), unit);
	                int b = ave(Color.blue(c0), Color.blue(c1), unit);
	                value = Color.argb(a, r, g, b);
                }
                paint.setColor(value);
                // Each hue change is reported as it happens, not only on release.
                if (colorUpdater != null)
    				colorUpdater.onResult(selectorPaint.getColor());

                invalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
            if (tracking) {
                // Releasing outside the disc after a tracked press ends tracking without reporting
                // a color.
                if (inCenter) { 
                    if (onColorSelectedListener != null) {
                        // The listener must also implement ColorChannelListener, or the cast below
                        // throws ClassCastException.
                        int color = selectorPaint.getColor();
                        ((ColorChannelListener) onColorSelectedListener).onColorSelected(color);
                    }
                }
                tracking = false;
                invalidate();
            }
            break;
        }
        return true;
    }
    
    /**
     * Linear blend from s to d, rounded; s 255, d 0 and p 0.5 give 255 + round(-127.5) = 128.
     */
    private int ave(int s, int d, float p) {
        return s + Math.round(p * (d - s));
    }
    
    public void setInitialColor(int color) {
        // Each call creates a fresh paint, which replaces any huePaint fallback; the stroke width
        // of 5 sets how far out the tracking ring sits.
        this.selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectorPaint.setColor(color);
        selectorPaint.setStrokeWidth(5);
        invalidate();
    }
}
