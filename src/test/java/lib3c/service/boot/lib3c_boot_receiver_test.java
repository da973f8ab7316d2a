package lib3c.service.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.core.AppHelper;
import app.core.PackEntry;
import app.core.PreferenceEditor;
import app.core.WifiOffDbHelper;
import lib3c.lib3c_root;
import lib3c.profiles.lib3c_profile_service;

@RunWith(RobolectricTestRunner.class)
public class lib3c_boot_receiver_test {
	public static String log() throws Exception {
		File log = new File(System.getenv().getOrDefault("SU_STUB_LOG", System.getenv().getOrDefault("TMPDIR", "/tmp") + "/su-stub.log"));
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	public static Intent nextStarted(Application app, Class<?> cls) throws InterruptedException {
		for (int i = 0; i < 750; i++) {
			Intent started;
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				if (started.getComponent().getClassName().equals(cls.getName())) return started;
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return null;
	}

	@Test
	public void bootReappliesTheFirewallAndStartsTheWatchProfile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHelper.initPreferences(app);
		lib3c_root.init(app);
		lib3c_root.rootShell = new File("stubs/su").getAbsolutePath();
		int uid = 700000 + (int) (System.nanoTime() % 99999);
		PreferenceEditor e = AppHelper.newEditor();
		e.putCached("FW_CFG", "1|0|" + uid + ":null,|");
		AppHelper.commitEditor(e);
		lib3c.service.firewall.lib3c_firewall_service.setFirewallBoot(1);
		WifiOffDbHelper db = new WifiOffDbHelper(app, 1);
		db.getDB().delete("profile", null, null);
		PackEntry watch = new PackEntry((String) null);
		watch.nextRunTime = WifiOffDbHelper.TYPE_WATCH;
		db.save(watch);
		db.close();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = nextStarted(app, lib3c_boot_service.class);
		assertNotNull(started);
		lib3c_boot_service service = Robolectric.buildService(lib3c_boot_service.class, started).create().startCommand(0, 1).get();
		Intent profile = nextStarted(app, lib3c_profile_service.class);
		assertNotNull(profile);
		assertEquals(watch.lastRunTime, profile.getLongExtra("ccc71.at.profile.id", -1));
		assertTrue(profile.getBooleanExtra("profile.boot", false));
		for (int i = 0; i < 750 && !shadowOf(service).isStoppedBySelf(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue("the saved rules went to iptables", log().contains(String.valueOf(uid)));
	}
}
