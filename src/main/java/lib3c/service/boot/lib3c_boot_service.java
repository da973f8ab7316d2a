/*
 * Decides whether the boot receiver should stay enabled and, on BOOT_COMPLETED, runs the boot
 * work. createBootChecker builds the lib3c_boot listener or falls back to NoOpBootHandler. Its
 * isRequired answer drives both updateReceiverState and onStartCommand. When boot work is not
 * required, the receiver component is disabled so later boots do not deliver to it. When it is
 * required, a NetworkTask runs on a parallel executor.
 */
package lib3c.service.boot;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import app.core.BootListener;
import app.core.NetworkTask;
import app.core.NoOpBootHandler;

import lib3c.lib3c_root;
import lib3c.ui.lib3c_boot;

public class lib3c_boot_service extends Service
{
    @Override
    public final IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Any exception during instantiation, including a failed cast, yields the no-op handler, so
     * callers always get a usable listener.
     */
    public static BootListener createBootChecker()
    {
        try {
            return (BootListener) lib3c_boot.class.newInstance();
        }
        catch (Exception e) {
            Log.e("3c.boot", "Failed to find boot class", e);
            return new NoOpBootHandler();
        }
    }

    public static void updateReceiverState(Context context)
    {
        // Enable/disable the boot receiver
        BootListener bootChecker = createBootChecker();
        if (bootChecker.isRequired(context)) {
            new lib3c_boot_receiver();
            ComponentName name = new ComponentName(context, lib3c_boot_receiver.class);
            // DONT_KILL_APP keeps the running process alive while the component state changes, and
            // the enabled state persists across reboots.
            context.getPackageManager().setComponentEnabledSetting(name,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
        else {
            new lib3c_boot_receiver();
            ComponentName name = new ComponentName(context, lib3c_boot_receiver.class);
            context.getPackageManager().setComponentEnabledSetting(name,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
        // Get lib3c no matter what
        lib3c_root.ensureLoaded(this);

        // Check what we're starting and why
        if (intent == null || !"android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            // Any start that is not a boot delivery, including the null intent of a sticky
            // restart, ends the service. stopForeground(true) also removes any foreground
            // notification.
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        Context context = getApplicationContext();
        BootListener bootChecker = createBootChecker();
        if (!bootChecker.isRequired(context)) {
            new lib3c_boot_receiver();
            ComponentName name = new ComponentName(context, lib3c_boot_receiver.class);
            context.getPackageManager().setComponentEnabledSetting(name,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            // Once the receiver is disabled, there is no boot work, so the service stops right
            // away.
            stopSelf();
        }
        else {
            // otherwise, setup boot
            new NetworkTask(this, bootChecker, context).executeParallel();
        }
        // Sticky on both branches, so a restart after a kill arrives with a null intent and exits
        // through the check above.
        return START_STICKY;
    }
}
