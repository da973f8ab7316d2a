package lib3c.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.core.InitListener;
import app.core.LicenseCheck;

@RunWith(RobolectricTestRunner.class)
public class lib3c_ui_receiver_test {
	@After
	public void tearDown() {
		lib3c_ui_receiver.actionListeners.clear();
	}

	@Test
	public void recreateClearsTheLicenceResultAndTellsItsListener() {
		Application app = RuntimeEnvironment.getApplication();
		List<Boolean> results = new ArrayList<>();
		lib3c_ui_receiver.actionListeners.put("recreate", (InitListener) results::add);
		LicenseCheck.proResult = false;

		app.sendBroadcast(new Intent("recreate").setClass(app, lib3c_ui_receiver.class));
		ShadowLooper.idleMainLooper();
		assertNull(LicenseCheck.proResult);
		assertEquals(List.of(true), results);

		app.sendBroadcast(new Intent("other").setClass(app, lib3c_ui_receiver.class));
		ShadowLooper.idleMainLooper();
		assertEquals(1, results.size());
	}
}
