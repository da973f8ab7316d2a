package ccc71.at.widgets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import lib3c.widgets.R;

@RunWith(RobolectricTestRunner.class)
public class at_widget_single_test {
	@Test
	public void updateDrawsTheGauge() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int id = 741;
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, at_widget_single.class);
		info.initialLayout = R.layout.at_widget_single_1x1;
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		widgets.addBoundWidget(id, info);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));

		Drawable gauge = null;
		for (int i = 0; i < 2000 && !(gauge instanceof BitmapDrawable); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
			View view = widgets.getViewFor(id);
			gauge = view == null ? null : ((ImageView) view.findViewById(R.id.widget_image)).getDrawable();
		}
		assertTrue(gauge instanceof BitmapDrawable);
		assertTrue(((BitmapDrawable) gauge).getBitmap().getWidth() > 0);
	}
}
