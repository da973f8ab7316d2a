package lib3c.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ccc71.nm.R;

@RunWith(RobolectricTestRunner.class)
public class lib3c_color_gradient_test {
	private int picked;

	private int touch(lib3c_color_gradient gradient, float y) {
		long now = SystemClock.uptimeMillis();
		gradient.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		return picked;
	}

	@Test
	public void inflatedGradientTurnsTouchIntoShade() {
		View dialog = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.color_dialog, null);
		lib3c_color_gradient gradient = dialog.findViewById(R.id.color_gradient);
		gradient.measure(View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
		gradient.setInitialColor(Color.rgb(200, 100, 40));
		gradient.setOnColorChangeUpdater(color -> picked = color);

		// below the midpoint the shade darkens, above it lightens, and touches past the ends clamp
		assertEquals(Color.rgb(100, 50, 20), touch(gradient, 240));
		assertEquals(Color.rgb(227, 177, 147), touch(gradient, 80));
		assertEquals(Color.BLACK, touch(gradient, 400));
		assertEquals(Color.WHITE, touch(gradient, -5));
	}
}
