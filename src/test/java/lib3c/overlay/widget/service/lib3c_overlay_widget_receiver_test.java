package lib3c.overlay.widget.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import app.core.AppHelper;
import app.core.PreferenceEditor;

import ccc71.nm.R;

import java.util.function.BooleanSupplier;

import lib3c.ui.widgets.lib3c_bordered_text;

import lib3c.overlay.ServiceIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class lib3c_overlay_widget_receiver_test {
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static String cellText(lib3c_overlay_widget_service service, int id) {
		return ((lib3c_bordered_text) service.widgetView.findViewById(id)).centerText.getText().toString();
	}

	private static lib3c_overlay_widget_service start(Application app, boolean overlay, boolean notification) {
		AppHelper.initPreferences(app);
		PreferenceEditor editor = AppHelper.newEditor();
		editor.putBoolean(app.getString(R.string.PREFSKEY_OVERLAY_WIDGET_ENABLE), overlay);
		editor.putBoolean(app.getString(R.string.PREFSKEY_OVERLAY_WIDGET_NOTIF), notification);
		AppHelper.commitEditor(editor);

		new lib3c_overlay_widget_receiver().updateState(app);
		Intent started = ServiceIntents.find(app, true, lib3c_overlay_widget_service.class);
		assertNotNull(started);
		return Robolectric.buildService(lib3c_overlay_widget_service.class, started).create().startCommand(0, 1).get();
	}

	@Test
	public void updateStartsTheServiceThatShowsTheOverlayWithFilledCells() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		lib3c_overlay_widget_service service = start(app, true, false);

		waitFor(() -> service.widgetView != null && service.refreshTimer != null && !cellText(service, R.id.tv_top_left).isEmpty());
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		assertTrue(wm.getViews().contains(service.widgetView));
		// the top left cell shows its default data item; an empty slot keeps its space in a shown
		// row and is gone in an empty row
		assertEquals(service.topLeftData.getDataString(), cellText(service, R.id.tv_top_left));
		assertEquals(View.INVISIBLE, service.widgetView.findViewById(R.id.tv_top_center).getVisibility());
		assertEquals(View.GONE, service.widgetView.findViewById(R.id.tv2_left).getVisibility());
		assertNull(shadowOf(service).getLastForegroundNotification());
		service.stopService();
	}

	@Test
	public void screenOffStopsTheRefreshesAndScreenOnRestartsThem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		lib3c_overlay_widget_service service = start(app, true, false);
		waitFor(() -> service.refreshTimer != null);

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitFor(() -> service.refreshTimer == null);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		waitFor(() -> service.refreshTimer != null);
		service.stopService();
	}

	@Test
	public void notificationAloneTogglesTheOverlay() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		lib3c_overlay_widget_service service = start(app, false, true);

		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertNotNull(notification);
		Intent toggle = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("lib3c.overlay.toggle", toggle.getAction());
		assertNull(service.widgetView);
		service.stopService();
		assertEquals(-1, service.notificationId);
	}
}
