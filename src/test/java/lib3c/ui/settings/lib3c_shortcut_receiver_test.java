package lib3c.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.AppHelper;
import app.core.PreferenceEditor;
import app.core.SettingsItem;
import app.core.UiHelper;
import ccc71.nm.R;
import lib3c.service.boot.lib3c_boot_receiver_test;

@RunWith(RobolectricTestRunner.class)
public class lib3c_shortcut_receiver_test {
	private static void setShortcut(Application app, int id) {
		PreferenceEditor e = AppHelper.newEditor();
		e.putInt(app.getString(R.string.PREFSKEY_NOTIFICATION_SHORTCUT), id);
		AppHelper.commitEditor(e);
	}

	@Test
	public void bootShowsTheChosenShortcutAsNotification() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHelper.initPreferences(app);
		UiHelper.loadShortcuts(app);
		SettingsItem shortcut = UiHelper.findShortcutById(-2);
		setShortcut(app, shortcut.id);

		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		Intent started = lib3c_boot_receiver_test.nextStarted(app, lib3c_shortcut_service.class);
		assertNotNull(started);
		lib3c_shortcut_service service = Robolectric.buildService(lib3c_shortcut_service.class, started).create().startCommand(0, 1).get();
		for (int i = 0; i < 750 && shadowOf(service).getLastForegroundNotification() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertNotNull(n);
		assertEquals(10101, shadowOf(service).getLastForegroundNotificationId());
		assertEquals(shortcut.title, String.valueOf(shadowOf(n).getContentTitle()));
		assertNotNull(n.contentIntent);

		setShortcut(app, -1);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app, lib3c_shortcut_receiver.class)));
	}
}
