package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that shrinks to fit its single child, up to a limit.
 */
public class lib3c_vertical_scroll_view extends ScrollView {
	public lib3c_vertical_scroll_view(Context context) {
		this(context, null);
	}

	public lib3c_vertical_scroll_view(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// limit the height to the single child's height, at most 500
		if (getChildCount() == 1) {
			View c = getChildAt(0);
			int expectedHeight = c.getMeasuredHeight();
			// Limit in raw pixels, not dp.
			int maxheight = 500;
			if (expectedHeight > maxheight) {
                expectedHeight = maxheight;
            }
			int actualHeight = getMeasuredHeight();
			// Uses measurements from the previous pass; on the first pass both are usually 0, so
			// the height is left alone until the child has been measured.
			if (expectedHeight > 0 && actualHeight >= expectedHeight) {
				// Changes the layout params in place, so the height sticks for later layouts.
				getLayoutParams().height = expectedHeight;
				setMinimumHeight(expectedHeight);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
