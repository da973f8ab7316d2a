/*
 * Receives bind callbacks for a GmsClientBase and keeps that client's service broker in step with
 * the connection. On connect it stores a broker and posts a success result tagged with clientId.
 * On disconnect it clears the broker and sends message 6 to the client's handler. Broker writes
 * happen under the client's broker lock.
 */
package app.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

public final class GmsServiceConnection implements ServiceConnection {
    public final int clientId;
    public final GmsClientBase owner;


    public GmsServiceConnection(GmsClientBase client, int i) {
        this.owner = client;
        this.clientId = i;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        IInterface queryLocalInterface;
        GmsClientBase client = this.owner;
        // A null binder is reported as a bind failure with code 16, and no broker is stored.
        if (iBinder == null) {
            GmsClientBase.notifyBindFailure(client, 16);
            return;
        }
        synchronized (GmsClientBase.getBrokerLock(client)) {
            GmsClientBase client2 = this.owner;
            queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
            // queryLocalInterface returns the in-process object when one of the right type exists;
            // otherwise calls go through a proxy wrapping the binder.
            GmsClientBase.setServiceBroker(client2, (queryLocalInterface == null || !(queryLocalInterface instanceof GmsServiceBroker)) ? new GmsServiceBrokerProxy(iBinder) : (GmsServiceBroker) queryLocalInterface);
        }
        // Result 0 is posted only after the broker has been stored, so its handling can use the
        // broker.
        this.owner.postConnectionResult(0, null, this.clientId);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        synchronized (GmsClientBase.getBrokerLock(this.owner)) {
            GmsClientBase.setServiceBroker(this.owner, null);
        }
        GmsClientBase client = this.owner;
        // clientId and 1 travel in arg1 and arg2 of the message.
        client.handler.sendMessage(client.handler.obtainMessage(6, this.clientId, 1));
    }
}
