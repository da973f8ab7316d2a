package lib3c.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import app.core.AppHelper;
import app.core.PackEntry;
import app.core.WifiOffDbHelper;

@RunWith(RobolectricTestRunner.class)
public class lib3c_profile_service_test {
	@Test
	public void bootStartSwitchesToTheStoredProfile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHelper.initPreferences(app);
		shadowOf(app).grantPermissions(android.Manifest.permission.WAKE_LOCK);
		WifiOffDbHelper db = new WifiOffDbHelper(app, 1);
		PackEntry profile = new PackEntry((String) null);
		profile.nextRunTime = 4; // applies while plugged too
		db.save(profile);
		db.close();
		AppHelper.setProfileId(-1);

		Intent start = new Intent(app, lib3c_profile_service.class).putExtra("ccc71.at.profile.id", profile.lastRunTime)
				.putExtra("profile.boot", true).putExtra("profile.reset", false);
		lib3c_profile_service service = Robolectric.buildService(lib3c_profile_service.class, start).create().startCommand(0, 1).get();
		for (int i = 0; i < 750 && !shadowOf(service).isStoppedBySelf(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(profile.lastRunTime, AppHelper.getProfileId());
		assertFalse("the start wake lock is released", ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
