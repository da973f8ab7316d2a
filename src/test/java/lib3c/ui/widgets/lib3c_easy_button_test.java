package lib3c.ui.widgets;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ccc71.nm.R;

@RunWith(RobolectricTestRunner.class)
public class lib3c_easy_button_test {

	public static class Host extends Activity {
		View clicked;

		public void onTileClick(View tile) {
			clicked = tile;
		}
	}

	@Test
	public void aTileWithAnOnClickAttributeReportsItsClicks() {
		Host host = Robolectric.buildActivity(Host.class).create().get();
		host.setTheme(R.style.AppTheme);
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.onClick, "onTileClick").build();
		lib3c_easy_button tile = new lib3c_easy_button(host, attrs);
		tile.button.performClick();
		assertSame(tile, host.clicked);
	}
}
