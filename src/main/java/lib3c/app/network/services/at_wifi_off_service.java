/*
 * Service that runs an AppListLoader in parallel each time it is started, plus a static helper
 * that enables or disables at_wifi_off_receiver depending on whether the wifi_off table has any
 * rows. The helper opens a WifiOffDbHelper, counts rows with an unfiltered query, and closes the
 * database on both branches before returning.
 */
package lib3c.app.network.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.IBinder;

import app.core.AppListLoader;
import app.core.CachedDatabaseHelper;
import app.core.WifiOffDbHelper;

import lib3c.app.network.receivers.at_wifi_off_receiver;
import lib3c.lib3c_root;

public class at_wifi_off_service extends Service {

    /**
     * Enables or disables the Wi-Fi off receiver depending on stored rules
     * @param context an application or service context
     * @return true if and only if Wi-Fi off rules exist
     */
    public static boolean refreshReceiverState(Context context, boolean interactive) {
        CachedDatabaseHelper aDB = new WifiOffDbHelper(context, 0);
        boolean hasRules = false;

        Cursor c = aDB.getDB().query("wifi_off", null, null, null, null, null, null);
        if (c != null) {
            // Only the row count is used; a null cursor leaves hasRules false, so the receiver
            // gets disabled.
            hasRules = c.getCount() != 0;
            c.close();
        }

        if (hasRules) {
            ComponentName receiver = new ComponentName(context, at_wifi_off_receiver.class);
            // Interactive callers leave the component state unchanged when rules exist, while the
            // disabled state is applied on every call without rules.
            if (!interactive) {
                PackageManager pm = context.getPackageManager();
                pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }
            aDB.close();
            return true;
        } else {
            ComponentName receiver = new ComponentName(context, at_wifi_off_receiver.class);
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            aDB.close();
            return false;
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        lib3c_root.initService(this);

        Context context = this.getApplicationContext();

        new AppListLoader(this, context).executeParallel();

        // The system may restart the service after its process is killed, possibly with a null
        // intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
