package lib3c.service.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.ScreenListener;

@RunWith(RobolectricTestRunner.class)
public class lib3c_screen_receiver_test {
	private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

	private final ScreenListener listener = new ScreenListener() {
		@Override public void backgroundScreenOff(Context context) { calls.add("backgroundOff"); }
		@Override public void backgroundScreenOn(Context context) { calls.add("backgroundOn"); }
		@Override public void postScreenOff(Context context) { calls.add("postOff"); }
		@Override public void postScreenOn(Context context) { calls.add("postOn"); }
	};

	@After
	public void tearDown() {
		lib3c_screen_receiver.listeners.clear();
		lib3c_screen_receiver.receiver = null;
	}

	private void send(Application app, String action, int expectedCalls) throws InterruptedException {
		app.sendBroadcast(new Intent(action));
		// the task works in the background, then posts its second half to the main looper
		for (int i = 0; i < 100 && calls.size() < expectedCalls; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void screenBroadcastsReachListenersBackgroundThenPost() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		lib3c_screen_receiver.register(app, listener);
		send(app, Intent.ACTION_SCREEN_OFF, 2);
		assertFalse(lib3c_screen_receiver.screenOn);
		assertEquals(List.of("backgroundOff", "postOff"), calls);

		send(app, Intent.ACTION_SCREEN_ON, 4);
		assertTrue(lib3c_screen_receiver.screenOn);
		assertEquals(List.of("backgroundOff", "postOff", "backgroundOn", "postOn"), calls);
	}

	@Test
	public void lastListenerLeavingUnregistersTheSystemReceiver() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		lib3c_screen_receiver.register(app, listener);
		lib3c_screen_receiver.register(app, listener);
		assertEquals(1, lib3c_screen_receiver.listeners.size());
		lib3c_screen_receiver.unregister(app, listener);
		assertNull(lib3c_screen_receiver.receiver);
		send(app, Intent.ACTION_SCREEN_OFF, 1);
		assertTrue(calls.isEmpty());
	}
}
