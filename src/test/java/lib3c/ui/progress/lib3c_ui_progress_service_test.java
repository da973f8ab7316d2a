package lib3c.ui.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import app.core.ProgressInfo;

@RunWith(RobolectricTestRunner.class)
public class lib3c_ui_progress_service_test {
	@After
	public void tearDown() {
		lib3c_progress_service.activeProgress.clear();
	}

	@Test
	public void aProgressWithoutScreenShowsInTheForegroundUntilRemoved() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ProgressInfo progress = new ProgressInfo();
		progress.title = "Copying";
		progress.progress = 40;
		progress.startTime = new Date();
		lib3c_progress_service.activeProgress.add(progress);

		lib3c_ui_progress_service service = Robolectric.buildService(lib3c_ui_progress_service.class,
				new Intent(app, lib3c_ui_progress_service.class)).create().startCommand(0, 1).get();
		for (int i = 0; i < 750 && shadowOf(service).getLastForegroundNotification() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertNotNull(n);
		assertEquals("Copying", shadowOf(n).getContentTitle().toString());
		assertEquals(lib3c_ui_progress.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		service.removeProgress(service, progress.hashCode());
		assertTrue(progress.finished);
		Intent stopped;
		do stopped = shadowOf(app).getNextStoppedService();
		while (stopped != null && !stopped.getComponent().getClassName().equals(lib3c_ui_progress_service.class.getName()));
		assertNotNull(stopped);
	}

	@Test
	public void theProgressScreenFollowsItsProgressThroughTheService() {
		Application app = RuntimeEnvironment.getApplication();
		ProgressInfo progress = new ProgressInfo();
		progress.title = "Copying";
		progress.message = "file 2 of 5";
		progress.max1 = 5;
		progress.progress1 = 2;
		progress.startTime = new Date();
		lib3c_progress_service.activeProgress.add(progress);
		lib3c_ui_progress_service service = Robolectric.buildService(lib3c_ui_progress_service.class).create().get();
		ComponentName cn = new ComponentName(app, lib3c_ui_progress_service.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(cn), cn, service.onBind(new Intent()));

		lib3c_ui_progress ui = Robolectric.buildActivity(lib3c_ui_progress.class, new Intent(app, lib3c_ui_progress.class)
				.putExtra("ccc71.progress.ui", true).putExtra(Intent.EXTRA_TITLE, "Copying")).create().get();
		ShadowLooper.idleMainLooper();
		assertNotNull(progress.messenger);
		assertEquals("file 2 of 5", ui.message);
		assertEquals(2, ui.progress1);

		service.removeProgress(service, progress.hashCode());
		ShadowLooper.idleMainLooper();
		assertTrue(ui.isFinishing());
	}
}
