package lib3c.app.network.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;

import app.core.AppHelper;
import app.core.DefaultNetworkMonitor;
import app.core.PreferenceEditor;
import lib3c.lib3c_root;
import lib3c.service.boot.lib3c_boot_receiver_test;

@RunWith(RobolectricTestRunner.class)
public class at_connection_service_test {
	private static void setDns(String value) {
		PreferenceEditor e = AppHelper.newEditor();
		e.putCached("dns", value);
		AppHelper.commitEditor(e);
	}

	@Test
	public void defaultNetworkChangeSetsTheNetworksDns() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHelper.initPreferences(app);
		lib3c_root.init(app);
		lib3c_root.rootShell = new File("stubs/su").getAbsolutePath();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		DefaultNetworkMonitor.sInstance = null;
		String wifiDns = "9.9.9." + (System.nanoTime() % 250);
		setDns("true|1.1.1.1|1.0.0.1|" + wifiDns + "|149.112.112.112");

		assertTrue(at_connection_service.updateReceiverState(app, false));
		assertTrue(shadowOf(cm).getNetworkCallbacks().contains(DefaultNetworkMonitor.sInstance));

		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		DefaultNetworkMonitor.sInstance.onCapabilitiesChanged(ShadowNetwork.newInstance(1), wifi);
		Intent started = lib3c_boot_receiver_test.nextStarted(app, at_connection_service.class);
		assertNotNull(started);
		assertEquals(1, started.getIntExtra("networkType", -1));

		at_connection_service service = Robolectric.buildService(at_connection_service.class, started).create().startCommand(0, 1).get();
		for (int i = 0; i < 750 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(20);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(lib3c_boot_receiver_test.log().contains("setprop net.dns1 " + wifiDns));
		assertEquals("[" + wifiDns + "]", String.valueOf(lib3c_root.runCommand("getprop net.dns1", true)));

		setDns("false|0.0.0.0|0.0.0.0|0.0.0.0|0.0.0.0");
		assertFalse(at_connection_service.updateReceiverState(app, false));
		assertNull(DefaultNetworkMonitor.sInstance);
		assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
	}
}
