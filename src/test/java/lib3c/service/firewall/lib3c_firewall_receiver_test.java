package lib3c.service.firewall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.core.AppHelper;
import app.core.PreferenceEditor;
import lib3c.lib3c_root;
import lib3c.service.boot.lib3c_boot_receiver_test;

@RunWith(RobolectricTestRunner.class)
public class lib3c_firewall_receiver_test {
	@Test
	public void installedAppGetsItsRulesUnderItsNewUid() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHelper.initPreferences(app);
		lib3c_root.init(app);
		lib3c_root.rootShell = new File("stubs/su").getAbsolutePath();
		int newUid = 600000 + (int) (System.nanoTime() % 99999);
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.fw";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		pi.applicationInfo.uid = newUid;
		shadowOf(app.getPackageManager()).installPackage(pi);
		PreferenceEditor e = AppHelper.newEditor();
		e.putCached("FW_CFG", "0|1||10999:com.example.fw,");
		AppHelper.commitEditor(e);

		// the system sends package changes to the receiver it names (this host does not match the
		// manifest's package data scheme)
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fw")).setClass(app, lib3c_firewall_receiver.class));
		Intent started = lib3c_boot_receiver_test.nextStarted(app, lib3c_firewall_service.class);
		assertNotNull(started);
		lib3c_firewall_service service = Robolectric.buildService(lib3c_firewall_service.class, started).create().startCommand(0, 1).get();
		for (int i = 0; i < 750 && !shadowOf(service).isStoppedBySelf(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(AppHelper.getPreferences().getString("FW_CFG", "", false).contains(newUid + ":"));
		assertTrue(lib3c_boot_receiver_test.log().contains("--uid-owner " + newUid));
		assertFalse(AppHelper.getPreferences().getString("FW_CFG", "", false).contains("10999"));
	}

	@Test
	public void anUpgradeChangesNothing() {
		Intent upgrade = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fw")).putExtra(Intent.EXTRA_REPLACING, true);
		lib3c_firewall_service service = Robolectric.buildService(lib3c_firewall_service.class,
				new Intent().putExtra("intent", upgrade)).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
