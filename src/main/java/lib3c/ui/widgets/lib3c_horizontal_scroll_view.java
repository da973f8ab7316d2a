/*
 * Keeps horizontal drags only when the content can still scroll in the drag direction, and
 * otherwise lets the gesture go to outer views. onInterceptTouchEvent tracks the last touch point.
 * On a mostly horizontal move, it either sets interceptDisabled (content fits, or is already at
 * that edge) or asks the parent to stop intercepting. onTouchEvent reads the flag and rejects the
 * rest of the gesture, and each ACTION_DOWN clears it.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import app.core.ScrollViewListener;

public class lib3c_horizontal_scroll_view extends HorizontalScrollView {

	/**
	 * The touch point from the previous down or move event, used to compute the step of each move.
	 */
	public float lastX, lastY;
	public boolean interceptDisabled = false;
	
	public lib3c_horizontal_scroll_view(Context context) {
		this(context, null);
	}
	
	public lib3c_horizontal_scroll_view(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/* (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        
        // A down event always reaches super so a gesture can begin. Later events are refused when
        // the flag is set or when the first child is no wider than this view.
        if (actionCode != MotionEvent.ACTION_DOWN) {
        	if (interceptDisabled == true) return false;

        	if (getChildAt(0).getWidth() <= getWidth()) return false;

        }
        
        return super.onTouchEvent(ev);
    }
	
	/* (non-Javadoc)
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        
        if (actionCode == MotionEvent.ACTION_DOWN) {
        	lastX = ev.getX();
        	lastY = ev.getY();
        	interceptDisabled = false;
        } else if (actionCode == MotionEvent.ACTION_MOVE) {
        	float dx = ev.getX() - lastX;
        	float dy = ev.getY() - lastY;
        	lastX = ev.getX();
        	lastY = ev.getY();
        	
        	// A move counts as horizontal only when the x step is larger than the y step and is
        	// not zero.
        	if (Math.abs(dx) > Math.abs(dy) && dx != 0) {
                int width = getChildAt(0).getWidth();
                int wW = getWidth();
                if (width <= wW) {
                	interceptDisabled = true;
                	return false;
                }
                int offset = getScrollX();
                // A leftward drag (dx<0) at the right edge, or a rightward drag at the left edge,
                // cannot scroll. For example, with content 800, view 300 and scrollX 500, 500+300
                // >= 800, so a leftward drag is given up.
                if ((dx < 0 && offset + wW >= width) || (dx > 0 && offset <= 0)) {
                	// too far on the sides
                	interceptDisabled = true;
                	return false;
                }
                // tell our parent to stop intercepting events
            	getParent().requestDisallowInterceptTouchEvent(true);
				// don't return true here, it will not give the chance to anyone to process it and further
            	interceptDisabled = false;
            } 
        }
        
        return super.onInterceptTouchEvent(ev);
    }

	/* (non-Javadoc)
	 * @see android.widget.HorizontalScrollView#onScrollChanged(int, int, int, int)
	 */
	@Override
	public final void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void setOnScrollViewListener(ScrollViewListener scrollViewListener) {
	}

}
