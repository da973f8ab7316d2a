package lib3c.services;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ui_service_test {
	@Test
	public void bindHandsOutTheUiInterface() {
		ui_service service = Robolectric.buildService(ui_service.class).create().get();
		IBinder binder = service.onBind(new Intent());
		assertSame(binder, binder.queryLocalInterface("lib3c.services.ui_interface").asBinder());
		assertNull(binder.queryLocalInterface("lib3c.services.firewall_interface"));
	}
}
