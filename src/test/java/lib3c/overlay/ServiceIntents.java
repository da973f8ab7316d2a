package lib3c.overlay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.shadows.ShadowApplication;

/**
 * Finds the start or stop of one service among those the application saw; the application's own
 * start updates the other services on a thread of its own.
 */
public final class ServiceIntents {
	public static Intent find(Application app, boolean started, Class<?> service) {
		ShadowApplication shadow = shadowOf(app);
		for (Intent i; (i = started ? shadow.getNextStartedService() : shadow.getNextStoppedService()) != null; ) {
			if (i.getComponent().getClassName().equals(service.getName()))
				return i;
		}
		return null;
	}
}
