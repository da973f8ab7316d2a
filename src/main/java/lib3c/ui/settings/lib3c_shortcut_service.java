package lib3c.ui.settings;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import app.core.AppHelper;
import app.core.PauseTask;

import lib3c.lib3c_root;

/**
 * Shortcut service
 */
public class lib3c_shortcut_service extends Service {
    public static int lastState = -1;

    
    /**
     * Enable/disable the shortcut receiver and start the service
     * 
     */
    public static void refreshShortcut(lib3c_ui_settings ctx) {
        // Check whether shortcuts are enabled
        if (AppHelper.getNotificationShortcut(ctx) != -1) {
            // Enable receiver
            lib3c_shortcut_receiver dummy = new lib3c_shortcut_receiver();
            ComponentName name = new ComponentName(ctx,dummy.getClass());
            ctx.getPackageManager().setComponentEnabledSetting(name,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            AppHelper.startServiceSafe(ctx, new Intent(ctx, lib3c_shortcut_service.class));
        } else {
            // Disable receiver so it won't get BOOT_COMPLETED again
            lib3c_shortcut_receiver dummy = new lib3c_shortcut_receiver();
            ComponentName name = new ComponentName(ctx,dummy.getClass());
            ctx.getPackageManager().setComponentEnabledSetting(name,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            Intent intent = new Intent(ctx, lib3c_shortcut_service.class);
            AppHelper.startServiceSafe(ctx, intent);
        }
    }

    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        // Try to get root access
        lib3c_root.checkRoot(this);

        // Load the preferences the shortcut setting is read from
        AppHelper.initPreferences(this);

        // Start-up a pause task in background
        new PauseTask(this, 5);

        return START_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

}
