package lib3c.service.mac.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class lib3c_edit_mac_test {
	private ActivityController<Activity> controller;

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
	}

	@Test
	public void invalidTextFallsBackToTheLastValidMacAndANewMacIsReported() throws Exception {
		controller = Robolectric.buildActivity(Activity.class).setup();
		lib3c_edit_mac edit = new lib3c_edit_mac(controller.get());
		controller.get().setContentView(edit);
		ArrayList<String> reported = new ArrayList<>();
		edit.listener = reported::add;
		edit.setMAC("00:11:22:33:44:55");

		edit.setText("00:11:22:33:44:5Z");
		assertEquals("00:11:22:33:44:55", edit.getText().toString());

		edit.setText("00-11-22-33-44-66");
		Thread.sleep(600);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals("00-11-22-33-44-66", edit.getText().toString());
		assertEquals("[00-11-22-33-44-66]", reported.toString());
	}
}
