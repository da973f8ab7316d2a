/*
 * Binder object that keeps one Firewall with its rules loaded and rebuilds it when a remote client
 * sends the first call transaction. The constructor attaches the interface descriptor and builds
 * the firewall at once. onDestroy drops the instance, and the next getOrCreateFirewall call builds
 * a new one from the application context.
 */
package app.core;

import android.content.Context;
import android.os.Parcel;
import android.os.RemoteException;

public final class FirewallBinder extends UiBinder implements RemoteCallbackInterface {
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

    /**
     * Reloads the rules from iptables after a client changed them.
     */
    @Override
    public final void invokeRemote() {
        // Clearing the field first makes getOrCreateFirewall build a new Firewall and reload its
        // rules instead of returning the cached one.
        firewall = null;
        getOrCreateFirewall();
    }

    @Override
    protected final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == FIRST_CALL_TRANSACTION) {
            // The caller's descriptor must match the one attached in the constructor. Every other
            // transaction code goes to the superclass.
            data.enforceInterface("lib3c.services.firewall_interface");
            invokeRemote();
            if (reply != null) reply.writeNoException();
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
