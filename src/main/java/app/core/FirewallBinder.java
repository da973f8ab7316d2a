package app.core;

import android.content.Context;

public final class FirewallBinder extends UiBinder {
    public boolean started;
    public final Context context;
    public Firewall firewall;

    public FirewallBinder(final Context context) {
        attachInterface(this, "lib3c.services.firewall_interface");
        this.context = context.getApplicationContext();
        getOrCreateFirewall();
    }

    @Override
    public final void onDestroy() {
        firewall = null;
    }

    public final Firewall getOrCreateFirewall() {
        if (firewall == null) {
            firewall = new Firewall(context);
            firewall.loadRules();
        }
        return firewall;

    }
}
