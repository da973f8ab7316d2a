package lib3c.networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import app.core.WifiCallback;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class lib3c_wifi_receiver_test {
	private final ArrayList<String> received = new ArrayList<>();

	private void sendWifiState(Application app, int state) {
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void wifiStateReachesTheListener() {
		Application app = RuntimeEnvironment.getApplication();
		WifiCallback listener = (action, intent) -> received.add(action + ":" + intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1));
		lib3c_wifi_receiver wr = new lib3c_wifi_receiver(app, listener);
		sendWifiState(app, WifiManager.WIFI_STATE_ENABLED);
		assertEquals(1, received.size());
		assertEquals(WifiManager.WIFI_STATE_CHANGED_ACTION + ":" + WifiManager.WIFI_STATE_ENABLED, received.get(0));

		wr.unregister();
		sendWifiState(app, WifiManager.WIFI_STATE_DISABLED);
		assertEquals(1, received.size());
	}

	@Test
	public void collectedListenerUnregistersTheReceiver() {
		Application app = RuntimeEnvironment.getApplication();
		int others = shadowOf(app).getReceiversForIntent(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)).size();
		lib3c_wifi_receiver wr = new lib3c_wifi_receiver(app, (action, intent) -> received.add(action));
		wr.listenerRef.clear();
		sendWifiState(app, WifiManager.WIFI_STATE_ENABLED);
		assertTrue(received.isEmpty());
		assertEquals(others, shadowOf(app).getReceiversForIntent(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)).size());
	}
}
