/*
 * Receives boot and shutdown broadcasts after loading the native helper. BOOT_COMPLETED starts a
 * BackgroundTask2 through executeUI, ACTION_SHUTDOWN creates a ServiceTask, and other actions are
 * ignored.
 */
package lib3c.service.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.core.BackgroundTask2;
import app.core.ServiceTask;

import lib3c.lib3c_root;

public class lib3c_boot_receiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        lib3c_root.ensureLoadedFromReceiver(context);
        String action = intent.getAction();
        try {
            if (String.valueOf("android.intent.action.BOOT_COMPLETED").equals(action)) {
                new BackgroundTask2(lib3c_boot_receiver.this, context, intent, 3).executeUI();
            }
            else if (String.valueOf("android.intent.action.ACTION_SHUTDOWN").equals(action)) {
                new ServiceTask(lib3c_boot_receiver.this, context);
            }
        }
        catch (Exception ex) {
            // Failures are logged together with the action instead of propagating out of
            // onReceive.
            Log.e("3c.boot", getClass().getSimpleName() + " - failed to handle action " + action, ex);
        }
    }
}
