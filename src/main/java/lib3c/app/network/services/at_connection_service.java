/*
 * Service and static helpers that keep connection monitoring in step with the DNS and VPN tether
 * settings. When either setting is enabled, updateReceiverState registers a DefaultNetworkMonitor
 * on Android N and later, or at_connection_receiver before that, and can enable the receiver's
 * manifest component; otherwise it undoes both. start stores the launch intent in a static field
 * with a networkType extra, and onStartCommand reads that extra and passes it to a ConnectionTask.
 */
package lib3c.app.network.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build.VERSION_CODES;
import android.os.IBinder;

import app.core.AppHelper;
import app.core.ConfigState;
import app.core.ConnectionTask;
import app.core.DefaultNetworkMonitor;
import app.core.DnsPreferences;
import core.SupportHelper;

import lib3c.app.network.receivers.at_connection_receiver;
import lib3c.lib3c_root;

public class at_connection_service extends Service {
    /**
     * Shared static state, overwritten by each start call with the intent it builds.
     */
    public static Intent intent;

    public static void start(Context context, int state) {
        intent = new Intent(context.getApplicationContext(), at_connection_service.class);
        intent.putExtra("networkType", state);
        AppHelper.startServiceSafe(context, intent);
    }

    /**
     * Setup or disable connection receiver if needed
     * @param context an application or service context
     * @return true if and only if the connection receiver is to be used
     */
    public static boolean updateReceiverState(Context context, boolean interactive) {
        boolean isEnabled;
        Context baseContext = context.getApplicationContext();

        // Get settings
        DnsPreferences dnsPreferences = SupportHelper.getDnsSettings();
        ConfigState vpnSettings = SupportHelper.getVpnTether();

        // Enable receivers if set and not yet enabled
        if (dnsPreferences.enabled || vpnSettings.enabled) {
            if (AppHelper.isSdkAtLeast(VERSION_CODES.N))
                DefaultNetworkMonitor.register(baseContext);
            else
                at_connection_receiver.register(baseContext);
            isEnabled = true;
            // Interactive callers only register at runtime; the manifest component is enabled only
            // for non-interactive calls, whereas the disable branch always disables it.
            if (!interactive) {
                ComponentName receiver = new ComponentName(baseContext, at_connection_receiver.class);
                PackageManager pm = baseContext.getPackageManager();
                pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }
        } else {
            // Disable receivers
            if (AppHelper.isSdkAtLeast(VERSION_CODES.N)) {
                // Check, lock on DefaultNetworkMonitor.lock, then check again, so only one caller
                // unregisters the callback and clears sInstance.
                if (DefaultNetworkMonitor.sInstance != null) {
                    synchronized (DefaultNetworkMonitor.lock) {
                        if (DefaultNetworkMonitor.sInstance != null) {
                            ConnectivityManager cm = (ConnectivityManager) baseContext.getSystemService("connectivity");
                            // A null ConnectivityManager skips unregistering, yet sInstance is
                            // still cleared below, so a later register starts fresh.
                            if (cm != null) {
                                cm.unregisterNetworkCallback(DefaultNetworkMonitor.sInstance);
                            }
                            DefaultNetworkMonitor.sInstance = null;
                        }
                    }
                }
            } else
                at_connection_receiver.unregister(baseContext);
            ComponentName receiver = new ComponentName(baseContext, at_connection_receiver.class);
            PackageManager pm = baseContext.getPackageManager();
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            isEnabled = false;
        }
        return isEnabled;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        lib3c_root.initService(this);

        // The system restarts a sticky service with a null intent after its process is killed; the
        // service then stops instead of running a task.
        if (intent == null) {
            this.stopSelf();
            return START_NOT_STICKY;
        }
        Context context = this.getApplicationContext();
        // A missing networkType extra gives 0.
        int status = intent.getIntExtra("networkType", 0);
        new ConnectionTask(at_connection_service.this, context, status);
        return START_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
