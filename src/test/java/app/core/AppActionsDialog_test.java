package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ccc71.nm.R;
import lib3c.ui.widgets.lib3c_manage_overflow;

@RunWith(RobolectricTestRunner.class)
public class AppActionsDialog_test {

	/** Taps the overflow button of an app row, as in the firewall list; returns the dialog shown. */
	private static Dialog tapOverflow(FragmentActivity host, String app) {
		Fragment list = new Fragment();
		host.getSupportFragmentManager().beginTransaction().add(list, "list").commitNow();
		lib3c_manage_overflow overflow = new lib3c_manage_overflow(host);
		overflow.setAppData(list, app);
		overflow.performClick();
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void actionsOfAnAppOpenItsScreens() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.mail";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "com.example.mail";
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		shadowOf(host.getPackageManager()).installPackage(info);

		// an app without a launcher screen offers no "open"
		Dialog dialog = tapOverflow(host, "com.example.mail");
		assertTrue(dialog instanceof AppActionsDialog);
		assertEquals(View.GONE, dialog.findViewById(R.id.button_open).getVisibility());

		dialog.findViewById(R.id.button_settings).performClick();
		Intent settings = shadowOf(host).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals(Uri.fromParts("package", "com.example.mail", null), settings.getData());
		assertFalse(dialog.isShowing());

		// this app can be launched
		Dialog own = tapOverflow(host, host.getPackageName());
		own.findViewById(R.id.button_open).performClick();
		assertEquals("ccc71.at.activities.network.at_network_tabs", shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void actionsOfAnAppWithoutBackupsStayOpen() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Dialog dialog = tapOverflow(host, host.getPackageName());
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, dialog.findViewById(R.id.button_open_backup).getVisibility());
	}
}
