/*
 * Shows a color's alpha as a vertical strip and turns a touch height into the same color with a
 * new alpha. setInitialColor builds the gradient from the color to its fully transparent version.
 * onMeasure settles the size and keeps width, height and bounds in step. onTouchEvent maps the
 * clamped touch y to an alpha and reports the result through the IntResultCallback on down, move and
 * up.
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
 * A class that draws the alpha gradient of a color, opaque at top and transparent at bottom
 *
 */
@SuppressWarnings("unused")
public class lib3c_color_alpha extends View {
    // Right now, just a hardcoded width and height
    public int width, height;
    public LinearGradient gradient;
    public int color;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Rect bounds;
    public IntResultCallback colorUpdater;

    // Public constructors

	public lib3c_color_alpha(Context context) {
		this(context, null);
	}

	public lib3c_color_alpha(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The default size is 48 by 160 density-independent pixels, for example 96 by 320 pixels
		// at density 2.
		width = (int) (48 * context.getResources().getDisplayMetrics().density);
		height = (int) (160 * context.getResources().getDisplayMetrics().density);
		bounds = new Rect(0, 0, width, height);
		if (isInEditMode()) {
			setInitialColor(Color.BLUE);
			color = Color.BLUE;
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
        // UNSPECIFIED, or AT_MOST with at least the default room, takes the default size; EXACTLY
        // and a tighter AT_MOST take the given size.
        if (widthMode == MeasureSpec.UNSPECIFIED || (widthMode == MeasureSpec.AT_MOST && desiredWidth >= width)) {
            desiredWidth = width;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.UNSPECIFIED || (heightMode == MeasureSpec.AT_MOST && desiredHeight >= height)) {
            desiredHeight = height;
        }

        // Stored back so the touch mapping and the drawn rectangle use the measured height rather
        // than the default.
        width = desiredWidth;
        bounds.right = width;
        height = desiredHeight;
        bounds.bottom = height;
        if (gradient != null)
            gradient = new LinearGradient(0,0,(float)width,(float)height, new int[] { color, color & 0x00FFFFFF }, null, Shader.TileMode.CLAMP);
        
        setMeasuredDimension(width, height);
    }
    
	public void setOnColorChangeUpdater(IntResultCallback colorUpdater) {
		this.colorUpdater = colorUpdater;
	}
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        
        // Clamping keeps the alpha within 0..255 when the finger slides past the view's edges.
        if (y > height)
        	y = height;
        else if (y < 0)
        	y = 0;

        // new color
        int newColor = color & 0x00FFFFFF | ((int) ((height - y) * 255) / height << 24);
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
        // Always consumes the event so the view keeps receiving move and up events.
        return true;
    }
    
    public void setInitialColor(int color) {
        // The field starts at 0, so calling setInitialColor(0) on a new view builds no gradient.
        if (this.color != color) {
            this.color = color;
            
            // The gradient runs from the color at (0,0) to its transparent version at (width,
            // height), using the size known at the time of this call.
            gradient = new LinearGradient(0,0,(float)width,(float)height, new int[] { color, color & 0x00FFFFFF }, null, Shader.TileMode.CLAMP);
            bounds = new Rect(0, 0, width, height);
            
        	invalidate();
        }
    }
}
