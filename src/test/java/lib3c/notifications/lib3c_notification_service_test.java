package lib3c.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.core.AppHelper;
import app.core.DrawableUtils;
import app.core.IconMapping;
import app.core.ScreenStateMonitor;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import lib3c.overlay.ServiceIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class lib3c_notification_service_test {
	private static final String PACK = "ccc71.pmw.icons.net_test";

	@After
	public void stopMonitor() {
		ScreenStateMonitor.stop(true);
	}

	private static Intent broadcastTo(Application app, String pack) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(pack + ".pmw_notification"))
				return intent;
		}
		return null;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Maps one notification pack, so the receiver asks for the notification service. */
	private static void mapPack(Application app) {
		AppHelper.initPreferences(app);
		IconMapping mapping = new IconMapping();
		mapping.packageName = PACK;
		ArrayList<IconMapping> mappings = new ArrayList<>();
		mappings.add(mapping);
		DrawableUtils.saveIconMappings(app, mappings);
		new lib3c_notification_receiver().updateState(app);
	}

	@Test
	public void serviceBroadcastsToTheMappedPack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		mapPack(app);
		Intent started = ServiceIntents.find(app, true, lib3c_notification_service.class);
		assertNotNull(started);
		Robolectric.buildService(lib3c_notification_service.class, started).create().startCommand(0, 1);

		waitFor(() -> broadcastTo(app, PACK) != null);
		Intent update = broadcastTo(app, PACK);
		assertEquals(PACK, update.getComponent().getPackageName());
		// the default refresh rate, in seconds, and the shortcut the icon opens
		assertEquals(10, update.getIntExtra("rate", 0));
		assertTrue(update.getStringExtra("intent").length() > 0);
	}

	@Test
	public void screenCyclesKeepOneMonitorListening() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		mapPack(app);
		Robolectric.buildService(lib3c_notification_service.class, ServiceIntents.find(app, true, lib3c_notification_service.class)).create().startCommand(0, 1);
		waitFor(() -> ScreenStateMonitor.instance != null && ScreenStateMonitor.instance.handler != null);

		for (int i = 0; i < 3; i++) {
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			waitFor(() -> ScreenStateMonitor.instance == null || ScreenStateMonitor.instance.handler == null);
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			waitFor(() -> ScreenStateMonitor.instance != null && ScreenStateMonitor.instance.handler != null);
		}
		// one monitor listens to the screen, however many times it went off and on
		assertEquals(1, lib3c.service.screen.lib3c_screen_receiver.listeners.stream().filter(l -> l instanceof ScreenStateMonitor).count());
	}

	@Test
	public void withoutMappedPacksTheServiceIsNotNeeded() {
		Application app = RuntimeEnvironment.getApplication();
		AppHelper.initPreferences(app);
		DrawableUtils.saveIconMappings(app, new ArrayList<>());
		assertFalse(new lib3c_notification_receiver().isRequired(app));
		new lib3c_notification_receiver().updateState(app);
		assertNotNull(ServiceIntents.find(app, false, lib3c_notification_service.class));
	}
}
