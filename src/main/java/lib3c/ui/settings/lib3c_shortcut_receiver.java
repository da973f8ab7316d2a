package lib3c.ui.settings;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.core.AppHelper;

import lib3c.lib3c_root;

/**
 * Simple class that receives BOOT_COMPLETED and MY_PACKAGE_REPLACED and starts
 * lib3c_shortcut_service when shortcuts are enabled, or disables itself otherwise
 */
public class lib3c_shortcut_receiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, Intent intent) {
        // Check for root
        lib3c_root.checkRootCached(context);

        String action = intent.getAction();

        if ((Intent.ACTION_BOOT_COMPLETED.equals(action)) || ((Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)))) {

			if (AppHelper.getNotificationShortcut(context) != -1) {
                // Start service
				AppHelper.startServiceSafe(context, new Intent(context, lib3c_shortcut_service.class));
			} else {
                // Disable
				ComponentName name = new ComponentName(context, lib3c_shortcut_receiver.class);
			    context.getPackageManager().setComponentEnabledSetting(name,
			            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			}
		}
	}

}
