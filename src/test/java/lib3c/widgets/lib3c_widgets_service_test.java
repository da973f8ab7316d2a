package lib3c.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.WidgetsInterface;
import app.core.WidgetsServiceStub;
import ccc71.at.widgets.at_widget_data_1x1;
import core.NetworkConnections;

@RunWith(RobolectricTestRunner.class)
public class lib3c_widgets_service_test {
	@Rule
	public TemporaryFolder proc = new TemporaryFolder();

	@Test
	public void startedServiceSchedulesRefreshesAndBoundServiceDrawsPreviews() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// a 1x1 widget showing the connection count (53) over two sockets
		Files.write(proc.newFile("tcp").toPath(), ("  sl  local_address rem_address   st\n"
				+ "   0: 0100007F:1F90 00000000:0000 0A 00000000:00000000 00:00000000 00000000  1000        0 12340 1\n"
				+ "   1: 0100007F:1F91 00000000:0000 0A 00000000:00000000 00:00000000 00000000  1000        0 12341 1\n").getBytes());
		NetworkConnections.procDir = proc.getRoot().getPath();
		int id = 721;
		lib3c_widgets.setWidgetTop(app, id, "53");
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, at_widget_data_1x1.class);
		info.initialLayout = R.layout.pmw_widget_1x1_s3;
		shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(id, info);
		// a scheduler left by an earlier test in this process would keep its alarm manager
		lib3c_widgets_scheduler.unregisterScheduler(app);
		lib3c_widgets_scheduler.setScheduleManager(null);
		// the provider learns of the widget from its update broadcast
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		for (int i = 0; i < 2000 && !lib3c_widget_base.overallAppWidgetIds.contains(id); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}

		lib3c_widgets_service service = Robolectric.buildService(lib3c_widgets_service.class).create().get();
		assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(app, lib3c_widgets_service.class), 0, 1));
		assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());

		// the settings preview asks the bound service for the widget's views
		WidgetsInterface widgets = WidgetsServiceStub.asInterface(service.onBind(new Intent(app, lib3c_widgets_service.class)));
		widgets.updateWidgetSettings(id);
		RemoteViews views = widgets.getRemoteViews(id);
		ShadowLooper.idleMainLooper();
		TextView top = views.apply(app, null).findViewById(R.id.process_count);
		assertEquals("2", top.getText().toString());
	}

	@Test
	public void boundClientRefreshAllRequestFromABinderThreadIsAccepted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		lib3c_widgets_service service = Robolectric.buildService(lib3c_widgets_service.class).create().get();
		WidgetsInterface widgets = WidgetsServiceStub.asInterface(service.onBind(new Intent(app, lib3c_widgets_service.class)));
		// binder calls from another process arrive on a binder thread, which has no looper
		Throwable[] failure = new Throwable[1];
		Thread binder = new Thread(() -> {
			try {
				widgets.updateWidgets();
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		binder.start();
		binder.join();
		assertEquals(null, failure[0]);
	}
}
