package lib3c.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.core.BackgroundTask4;
import ccc71.at.widgets.at_widget_data_1x1;
import core.NetworkConnections;

@RunWith(RobolectricTestRunner.class)
public class lib3c_widgets_activity_test {
	@Rule
	public TemporaryFolder proc = new TemporaryFolder();

	/**
	 * Lets the background tasks that earlier tests left run out. A widgets-service wait whose
	 * connection was lost when its test ended counts on the clock, which each test sets back: it
	 * ends once the clock passes it. The serial tasks queued behind it then run, and their
	 * results.
	 */
	public static void drainSerialTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		new BackgroundTask4<Void, Void, Void>() {
			@Override
			public Void doInBackground(Void... v) {
				done.countDown();
				return null;
			}
		}.execute();
		for (int i = 0; i < 2000 && done.getCount() > 0; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.DAYS);
			done.await(10, TimeUnit.MILLISECONDS);
		}
		// their results, which may recover the widgets of the earlier test's context
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void refreshShortcutRedrawsTheWidgetsAndCloses() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		drainSerialTasks();
		Files.write(proc.newFile("tcp").toPath(), ("  sl  local_address rem_address   st\n"
				+ "   0: 0100007F:1F90 00000000:0000 0A 00000000:00000000 00:00000000 00000000  1000        0 12340 1\n").getBytes());
		NetworkConnections.procDir = proc.getRoot().getPath();
		// a widget already on the home screen, in a fresh process
		int id = 731;
		lib3c_widgets.setWidgetTop(app, id, "53");
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, at_widget_data_1x1.class);
		info.initialLayout = R.layout.pmw_widget_1x1_s3;
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		widgets.addBoundWidget(id, info);
		lib3c_widget_base.overallAppWidgetManager = null;
		lib3c_widget_base.overallAppWidgetIds.clear();

		lib3c_widgets_activity activity = Robolectric.buildActivity(lib3c_widgets_activity.class, new Intent("lib3c_widgets_update")).create().get();
		assertTrue(activity.isFinishing());

		String text = null;
		for (int i = 0; i < 2000 && !"1".equals(text); i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
			View view = widgets.getViewFor(id);
			text = view == null ? null : ((TextView) view.findViewById(R.id.process_count)).getText().toString();
		}
		assertEquals("1", text);
	}
}
