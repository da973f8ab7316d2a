/*
 * Shows a strip that shades from white through a base color to black, and turns a touch height
 * into an opaque shade of that base color. setInitialColor builds the gradient. onMeasure keeps
 * width, height, midpoint and bounds in step with the measured size. onTouchEvent computes the
 * shade for the clamped touch y and reports it through the IntResultCallback on down, move and up.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.core.IntResultCallback;

/**
 * A class that draws a color gradient, from white at top through the color to black at bottom
 *
 */
public class lib3c_color_gradient extends View {
    // Right now, just a hardcoded width and height
    public int width, height, midpoint;
    public LinearGradient gradient;
    public int initialColor;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Rect bounds;
    public IntResultCallback colorUpdater;

    // Public constructors

	public lib3c_color_gradient(Context context) {
		this(context, null);
	}

	public lib3c_color_gradient(Context context, AttributeSet attrs) {
		super(context, attrs);

		width = (int) (48 * context.getResources().getDisplayMetrics().density);
		height = (int) (160 * context.getResources().getDisplayMetrics().density);
		// Splits the strip into the lightening half above and the darkening half below.
		midpoint = height / 2;
		bounds = new Rect(0, 0, width, height);
		if (isInEditMode()) {
			setInitialColor(Color.BLUE);
		}
	}

	/**
	 * Called during a draw pass.
	 * @param canvas The canvas on which to draw the view.
	 */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = this.paint;
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);

        if (canvas != null)
            canvas.drawRect(bounds, paint);
    }

    /**
     * Called to determine the size requirements for this View.
     * @param widthMeasureSpec Horizontal space requirements as imposed by the parent.
     * @param heightMeasureSpec Vertical space requirements as imposed by the parent.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no constraint, or an AT_MOST limit at least as large as the default, the default
        // size is kept; otherwise the parent's size is used.
        if (widthMode == MeasureSpec.UNSPECIFIED || (widthMode == MeasureSpec.AT_MOST && desiredWidth >= width)) {
            desiredWidth = width;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.UNSPECIFIED || (heightMode == MeasureSpec.AT_MOST && desiredHeight >= height)) {
            desiredHeight = height;
        }

        width = desiredWidth;
        bounds.right = width;
        height = desiredHeight;
        bounds.bottom = height;
        // Keeps the split at half of the measured height, which onTouchEvent relies on.
        midpoint = height / 2;
        if (gradient != null)
            gradient = new LinearGradient(0,0,(float)width,(float)height, new int[] { Color.WHITE, initialColor, Color.BLACK }, null, Shader.TileMode.CLAMP);
        
        setMeasuredDimension(width, height);
    }
    
	public void setOnColorChangeUpdater(IntResultCallback colorUpdater) {
		this.colorUpdater = colorUpdater;
	}
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        
        // Clamping keeps every channel computed below within 0..255.
        if (y > height)
        	y = height;
        else if (y < 0)
        	y = 0;

        // current color
        int r = (initialColor >> 16) & 0xFF;
        int g = (initialColor >> 8) & 0xFF;
        int b = (initialColor) & 0xFF;
        
        // new color
        int newColor;
        
        // Darken towards black below the midpoint, lighten towards white above it
        if (y > midpoint) {
	        // Below the midpoint each channel scales down linearly to 0 at the bottom; with height
	        // 320, midpoint 160, red 200 and y 240, red becomes (80 * 200) / 160 = 100.
	        r = (int) ((height - y) * r) / midpoint;
	        g = (int) ((height - y) * g) / midpoint;
	        b = (int) ((height - y) * b) / midpoint;
        } else {
	        // Above the midpoint each channel blends from 255 at the top to its base value at the
	        // midpoint; with red 200 and y 80, (200 * 80 + 80 * 255) / 160 = 227.
	        r = (int) ((r * y + (midpoint - y) * 255f) / midpoint);
	        g = (int) ((g * y + (midpoint - y) * 255f) / midpoint);
	        b = (int) ((y * b + (midpoint - y) * 255f) / midpoint);
        }

        // The alpha is always opaque, whatever the base color's alpha.
        newColor = Color.argb(0xFF, r, g, b);
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            if (colorUpdater != null)
				colorUpdater.onResult(newColor);
            break;
        case MotionEvent.ACTION_UP:
            if (colorUpdater != null)
				colorUpdater.onResult(newColor);
            break;
        }
        // Consuming every event keeps the move and up events coming to this view.
        return true;
    }
    
    public void setInitialColor(int color) {
        // Only a different color triggers a rebuild; initialColor starts at 0, so passing 0 first
        // builds no gradient.
        if (initialColor != color) {
            initialColor = color;
            
            // Three colors with null positions are spaced evenly, so the base color sits at the
            // middle of the gradient line from (0,0) to (width, height).
            gradient = new LinearGradient(0,0,(float)width,(float)height, new int[] { Color.WHITE, initialColor, Color.BLACK }, null, Shader.TileMode.CLAMP);
            bounds = new Rect(0, 0, width, height);
            
        	invalidate();
        }
    }
}
