/*
 * Wraps DrawerLayout so that touch interception never throws and measurement always uses exact
 * specs.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class lib3c_drawer_layout extends DrawerLayout {
    public lib3c_drawer_layout(Context context) {
        super(context);
    }

    public lib3c_drawer_layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
    	// Any throwable from the parent is swallowed and false is returned, so the event is passed
    	// on to the children instead.
    	try {
    		return super.onInterceptTouchEvent(event);
    	} catch (Throwable ex) {
    		return false;
    	}
    }
    
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Keeps the given sizes but forces EXACTLY whatever mode the parent sent, so AT_MOST 500
        // becomes EXACTLY 500.
        int width = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);

        super.onMeasure(width, height);
   }
}
