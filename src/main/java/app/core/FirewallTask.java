package app.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import lib3c.service.firewall.lib3c_firewall_service;

/**
 * Re-applies the saved firewall after a package change: the saved config names each app by package,
 * so loading it again gives an installed app its new uid and drops a removed one. Stops the service
 * when done.
 */
public final class FirewallTask extends BackgroundThread {
    public final lib3c_firewall_service service;
    public final Context context;
    public final Intent request;

    public FirewallTask(lib3c_firewall_service service, Context context, Intent request) {
        super();
        this.service = service;
        this.context = context;
        this.request = request;
        start();
    }

    @Override
    public void runThread() {
        Log.d("3c.firewall", "Package change " + request.getAction() + " " + request.getData());
        Firewall firewall = new Firewall(context);
        firewall.loadConfig();
        if (firewall.hasRules()) {
            firewall.apply();
            firewall.saveConfig();
        }
        service.stopSelf();
    }
}
