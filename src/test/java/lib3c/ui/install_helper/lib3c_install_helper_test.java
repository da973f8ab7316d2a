package lib3c.ui.install_helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.core.AppHelper;
import app.core.MagiskHelper;
import ccc71.nm.R;
import lib3c.lib3c_root;
import lib3c.service.boot.lib3c_boot_receiver_test;

@RunWith(RobolectricTestRunner.class)
public class lib3c_install_helper_test {
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Opens the helper as the summary tab does when root is there and no system APK is installed. */
	private static lib3c_install_helper open() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, lib3c_install_helper.class).putExtra("ccc71.at.APK_INSTALL", true);
		return Robolectric.buildActivity(lib3c_install_helper.class, intent).setup().get();
	}

	@Test
	public void declinedInstallChangesNothing() {
		lib3c_install_helper helper = open();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(helper.getString(R.string.text_ask_system_apk_install),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(helper.isFinishing());
		assertFalse(AppHelper.getPreferences().getBoolean("allowSystemAPK", false));
		assertFalse(lib3c_install_helper.hasSystemApk());
	}

	@Test
	public void acceptedInstallCopiesTheApkThroughRoot() throws Exception {
		lib3c_root.rootShell = new File("stubs/su").getAbsolutePath();
		MagiskHelper.magiskDetected = null;
		lib3c_install_helper helper = open();
		int logged = lib3c_boot_receiver_test.log().length();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(AppHelper.getPreferences().getBoolean("allowSystemAPK", false));
		waitFor(helper::isFinishing);
		// with no Magisk folder here, /system is remounted and the bundled file copied into it as root
		List<String> log = lib3c_boot_receiver_test.log().substring(logged).lines().collect(Collectors.toList());
		int copied = log.indexOf("cp '" + helper.getApplicationInfo().dataDir + "/ATSystem.apk' '/system/priv-app/ATSystem/ATSystem.apk'");
		assertTrue(copied > 0 && log.subList(0, copied).stream().anyMatch(l -> l.startsWith("mount -o remount,rw ")));
		assertEquals(Activity.RESULT_OK, shadowOf(helper).getResultCode());
		assertEquals("reboot", shadowOf(helper).getResultIntent().getAction());
		// the option does not stay on while the system APK is not there yet
		assertFalse(lib3c_install_helper.hasSystemApk());
	}
}
