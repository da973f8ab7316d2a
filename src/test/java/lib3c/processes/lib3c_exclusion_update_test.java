package lib3c.processes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppHelper;
import app.core.PreferenceEditor;
import app.core.ProcessMonitor;

@RunWith(RobolectricTestRunner.class)
public class lib3c_exclusion_update_test {
	@Test
	public void startReloadsTheListsFromTheSettings() {
		Application app = RuntimeEnvironment.getApplication();
		AppHelper.initPreferences(app);
		PreferenceEditor e = AppHelper.newEditor();
		e.putCached("prefKeyExcluded", "com.a;;com.b");
		e.putCached("prefKeyKnown", "/system/bin/x;");
		AppHelper.commitEditor(e);

		lib3c_exclusion_update service = Robolectric.buildService(lib3c_exclusion_update.class,
				new Intent(app, lib3c_exclusion_update.class)).create().startCommand(0, 1).get();
		assertEquals("[com.a, com.b]", String.valueOf(ProcessMonitor.excludedPackages));
		assertEquals("[/system/bin/x]", String.valueOf(ProcessMonitor.knownProcesses));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
