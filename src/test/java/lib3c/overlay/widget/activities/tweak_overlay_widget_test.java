package lib3c.overlay.widget.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.core.AppHelper;
import app.core.PreferenceEditor;

import ccc71.nm.R;

import lib3c.overlay.widget.service.lib3c_overlay_widget_service;

import lib3c.overlay.ServiceIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class tweak_overlay_widget_test {
	// the preferences store outlives each test in this JVM: start from the overlay turned off
	private static void disable(Application app) {
		AppHelper.initPreferences(app);
		PreferenceEditor editor = AppHelper.newEditor();
		editor.putBoolean(app.getString(R.string.PREFSKEY_OVERLAY_WIDGET_ENABLE), false);
		editor.commit();
	}

	@Test
	public void toggleFlipsTheSettingAndStartsOrStopsTheOverlay() {
		Application app = RuntimeEnvironment.getApplication();
		String key = app.getString(R.string.PREFSKEY_OVERLAY_WIDGET_ENABLE);
		disable(app);
		Intent toggle = new Intent("lib3c.overlay.toggle").setClass(app, tweak_overlay_widget.class);

		tweak_overlay_widget activity = Robolectric.buildActivity(tweak_overlay_widget.class, toggle).create().get();
		assertTrue(AppHelper.getPreferences().getBoolean(key, false));
		assertTrue(activity.isFinishing());
		assertNotNull(ServiceIntents.find(app, true, lib3c_overlay_widget_service.class));

		Robolectric.buildActivity(tweak_overlay_widget.class, toggle).create();
		assertFalse(AppHelper.getPreferences().getBoolean(key, true));
		assertNotNull(ServiceIntents.find(app, false, lib3c_overlay_widget_service.class));
	}

	@Test
	public void withoutTheToggleActionNothingChanges() {
		Application app = RuntimeEnvironment.getApplication();
		disable(app);
		tweak_overlay_widget activity = Robolectric.buildActivity(tweak_overlay_widget.class,
				new Intent(app, tweak_overlay_widget.class)).create().get();
		assertTrue(activity.isFinishing());
		assertFalse(AppHelper.getPreferences().getBoolean(app.getString(R.string.PREFSKEY_OVERLAY_WIDGET_ENABLE), false));
	}
}
