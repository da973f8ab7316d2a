/*
 * Lets a ViewPager take the height of its tallest page when wrapIndex is set. After the normal
 * measure, each child after wrapIndex is measured with the pager's own specs, and the largest
 * resulting height becomes the pager's measured height. Children up to wrapIndex then get that
 * height in their layout params. A measuring failure falls back to the sizes already measured, and
 * an IllegalArgumentException during touch handling is reported and the event treated as
 * unhandled.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.core.AppHelper;

public class lib3c_view_pager extends ViewPager  {
	/**
	 * -1 turns off the wrapping; setWrapContent sets the index.
	 */
	public int wrapIndex = -1;

	public lib3c_view_pager(Context context) {
		this(context, null);
	}

	public lib3c_view_pager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setWrapContent(int index) {
		this.wrapIndex = index;
	}
	
	@Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			if (wrapIndex != -1) {
	        	int count = getChildCount();
	        	// height of the tallest child after the wrap index
	        	int maxChildHeight = 0;
	        	int pagerHeight = MeasureSpec.getSize(heightMeasureSpec);
	        	for(int i = wrapIndex+1; i < count; i++){
	        	    final View child = getChildAt(i);
	        	    if (child != null) {
		        	    child.measure(widthMeasureSpec, heightMeasureSpec);
	
	        			int childHeightMode = MeasureSpec.getMode(heightMeasureSpec);
	        		    int childHeightSize = MeasureSpec.getSize(heightMeasureSpec);
	
	        		    // EXACTLY keeps the spec size; AT_MOST caps the child at it, so a 1200
	        		    // pixel child under an 800 limit counts as 800; UNSPECIFIED takes the
	        		    // child's own height.
	        		    if (childHeightMode != MeasureSpec.EXACTLY) {
	        		    	if (childHeightMode == MeasureSpec.AT_MOST) {
	        		    		childHeightSize = Math.min(child.getMeasuredHeight(), pagerHeight);
	        		    	} else {
	        		    		childHeightSize = child.getMeasuredHeight();
	        		    	}
	        		    }
		    
		        		if (childHeightSize > maxChildHeight) {
	                        maxChildHeight = childHeightSize;
		        		}
	        	    }
	        	}
	        	// If no child after wrapIndex reports a height, the normal measurement stands.
	        	if (maxChildHeight != 0) {
		        	setMeasuredDimension(getMeasuredWidth(), maxChildHeight);
		        	
		        	// adjust all previous children h to max
		        	for(int i = 0; i <= wrapIndex; i++){
		        	    final View child = getChildAt(i);
		        	    ViewGroup.LayoutParams params = child.getLayoutParams();
		        	    params.height = maxChildHeight; 
		        	    child.setLayoutParams(params);
		        	}
	        	}
			}
			else {
				setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
			}
		} catch (Exception ex) {
			try {
				setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
			}
			catch (Exception e) {
				// measuring failed again, ignore
			}
		}		
    }
	
	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		try {
			return super.onTouchEvent(motionEvent);
		}
		catch (IllegalArgumentException e) {
			AppHelper.writeCrashReport(true, e);
			return false;
		}
	}
}
