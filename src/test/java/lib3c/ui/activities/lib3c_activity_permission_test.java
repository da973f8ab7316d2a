package lib3c.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ccc71.nm.R;

@RunWith(RobolectricTestRunner.class)
public class lib3c_activity_permission_test {

	@Test
	public void missingPermissionIsRequestedAndTheScreenCloses() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, lib3c_activity_permission.class)
				.putExtra("permission", Manifest.permission.POST_NOTIFICATIONS).putExtra("message", R.string.app_name);
		lib3c_activity_permission screen = Robolectric.buildActivity(lib3c_activity_permission.class, intent).setup().get();

		ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		assertEquals(100, request.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.POST_NOTIFICATIONS }, request.requestedPermissions);
		assertFalse(screen.isFinishing());

		// the user's answer, whichever it is, closes the screen
		screen.onRequestPermissionsResult(100, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(screen.isFinishing());
	}
}
