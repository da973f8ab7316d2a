package app.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import lib3c.lib3c_root;
import lib3c.service.firewall.lib3c_firewall_service;

/**
 * The thread of a BackgroundThread subclass starts only once the subclass has set its fields:
 * FirewallTask reads its request and service in runThread and ends by stopping the service.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class BackgroundThread_test {
    @Test
    public void subclassFieldsAreSetBeforeRunThread() throws Exception {
        lib3c_root.init(RuntimeEnvironment.getApplication());
        lib3c_firewall_service service = Robolectric.buildService(lib3c_firewall_service.class).create().get();
        Intent request = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example"));
        FirewallTask task = new FirewallTask(service, service, request);
        task.join(10000);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
