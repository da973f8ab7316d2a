package lib3c.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ccc71.nm.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class lib3c_settings_activity_test {

	/** Launches the shortcut activity the way a launcher shortcut does and returns the screen the receiver opened. */
	private Intent launchShortcut(String action) {
		Application app = RuntimeEnvironment.getApplication();
		Intent shortcut = new Intent(app, lib3c_settings_activity.class).setAction(action);
		ActivityController<lib3c_settings_activity> controller = Robolectric.buildActivity(lib3c_settings_activity.class, shortcut).create();
		assertTrue(controller.get().isFinishing());
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void shortcutsOpenTheirSettingsScreens() {
		Intent tether = launchShortcut("ccc71.at.tether");
		assertEquals("com.android.settings.Settings$TetherSettingsActivity", tether.getComponent().getClassName());
		Intent data = launchShortcut("ccc71.at.data.optim");
		assertEquals(Settings.ACTION_DATA_USAGE_SETTINGS, data.getAction());
		assertTrue((data.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void missingScreenShowsNotAvailable() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).checkActivities(true);
		assertNull(launchShortcut("ccc71.at.mobile.net"));
		assertEquals(app.getString(R.string.text_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noActionOnlyFinishes() {
		assertNull(launchShortcut(null));
		assertNull(ShadowToast.getLatestToast());
	}
}
