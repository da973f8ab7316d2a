package lib3c.overlay.widget.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.core.AppHelper;

import ccc71.nm.R;

import lib3c.overlay.widget.service.lib3c_overlay_widget_service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class tweak_overlay_widget_test {
	@Test
	public void toggleFlipsTheSettingAndStartsOrStopsTheOverlay() {
		Application app = RuntimeEnvironment.getApplication();
		AppHelper.initPreferences(app);
		String key = app.getString(R.string.PREFSKEY_OVERLAY_WIDGET_ENABLE);
		Intent toggle = new Intent("lib3c.overlay.toggle").setClass(app, tweak_overlay_widget.class);

		tweak_overlay_widget activity = Robolectric.buildActivity(tweak_overlay_widget.class, toggle).create().get();
		assertTrue(AppHelper.getPreferences().getBoolean(key, false));
		assertTrue(activity.isFinishing());
		assertEquals(lib3c_overlay_widget_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		Robolectric.buildActivity(tweak_overlay_widget.class, toggle).create();
		assertFalse(AppHelper.getPreferences().getBoolean(key, true));
		assertEquals(lib3c_overlay_widget_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void withoutTheToggleActionNothingChanges() {
		Application app = RuntimeEnvironment.getApplication();
		AppHelper.initPreferences(app);
		tweak_overlay_widget activity = Robolectric.buildActivity(tweak_overlay_widget.class,
				new Intent(app, tweak_overlay_widget.class)).create().get();
		assertTrue(activity.isFinishing());
		assertFalse(AppHelper.getPreferences().getBoolean(app.getString(R.string.PREFSKEY_OVERLAY_WIDGET_ENABLE), false));
	}
}
