package lib3c.app.network.receivers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.WifiOffDbHelper;
import lib3c.app.network.services.at_wifi_off_service;
import lib3c.service.boot.lib3c_boot_receiver_test;

@RunWith(RobolectricTestRunner.class)
public class at_wifi_off_receiver_test {
	@Test
	public void wifiOnDisablesTheNetworksOfTheWifiOffTable() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration off = new WifiConfiguration();
		off.SSID = "\"off\"";
		int offId = wm.addNetwork(off);
		WifiConfiguration kept = new WifiConfiguration();
		kept.SSID = "\"kept\"";
		int keptId = wm.addNetwork(kept);
		wm.enableNetwork(offId, false);
		wm.enableNetwork(keptId, false);
		WifiOffDbHelper db = new WifiOffDbHelper(app, 0);
		ContentValues v = new ContentValues();
		v.put("id", offId);
		db.getDB().insert("wifi_off", null, v);
		db.close();

		while (shadowOf(app).getNextStartedService() != null) ; // those the application started
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		ShadowLooper.idleMainLooper();
		// services that the application's own tasks start late may come in between
		for (Intent other; (other = shadowOf(app).getNextStartedService()) != null; )
			assertNotEquals(at_wifi_off_service.class.getName(), other.getComponent().getClassName());
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		Intent started = lib3c_boot_receiver_test.nextStarted(app, at_wifi_off_service.class);
		assertNotNull(started);
		at_wifi_off_service service = Robolectric.buildService(at_wifi_off_service.class, started).create().startCommand(0, 1).get();
		for (int i = 0; i < 750 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(20);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertFalse(shadowOf(wm).isNetworkEnabled(offId));
		assertTrue(shadowOf(wm).isNetworkEnabled(keptId));
	}
}
