package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import lib3c.app.network.services.at_connection_service;

/**
 * Applies the stored DNS settings to the current network: the connection service is started for
 * the active network type (params: context, DnsPreferences).
 */
public final class DnsApplyTask extends BackgroundThread {
    public DnsApplyTask(int priority, Object[] params) {
        super(priority, params);
        start();
    }

    @Override
    public void runThread() {
        Context context = (Context) ((Object[]) user_data)[0];
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info != null) {
            at_connection_service.start(context, info.getType());
        }
    }
}
