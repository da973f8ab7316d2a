package lib3c.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class permanent_service_test {
	static boolean required;

	public static class test_receiver extends permanent_receiver {
		@Override public boolean isRequired(Context context) { return required; }
		@Override public Class getServiceClass() { return test_service.class; }
	}

	public static class test_service extends permanent_service {
		int started, stopped;
		@Override public void stopService() { stopped++; }
		@Override public void startService() { started++; }
		@Override public Class getReceiverClass() { return test_receiver.class; }
	}

	@Test
	public void aNeededServiceStaysAndIsRestartedByAlarmAnUnneededOneStops() {
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		required = true;
		ServiceController<test_service> c = Robolectric.buildService(test_service.class).create();
		assertEquals(Service.START_STICKY, c.get().onStartCommand(null, 0, 1));
		assertEquals(1, c.get().started);
		c.destroy();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(test_service.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(alarm.operation).isServiceIntent());

		required = false;
		am.cancel(alarm.operation);
		c = Robolectric.buildService(test_service.class).create();
		assertEquals(Service.START_NOT_STICKY, c.get().onStartCommand(null, 0, 1));
		assertEquals(1, c.get().stopped);
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app, test_receiver.class)));
		c.destroy();
		assertNull("no restart when not needed", shadowOf(am).getNextScheduledAlarm());
	}
}
