/*
 * Result callback that, once handed a service handle, sends one binder transaction carrying the
 * flag as 1 or 0. If a receiver is stored, it then calls that receiver's onReceive with the stored
 * context and a connectivity-change intent. When onResult runs, target must be a BroadcastReceiver
 * and other must be a Context.
 */
package app.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.RemoteException;

public final class ConsentFormHelper implements ResultCallback2 {
    public final Object target;
    public final Object other;
    public final boolean flag;

    public ConsentFormHelper(
            final Activity target,
            final AdsRemovalListener consentCallback,
            final boolean flag) {
        this.target = target;
        this.other = consentCallback;
        this.flag = flag;
    }

    /**
     * Fills the same three fields as the other constructor, but takes the flag first and accepts
     * any object as other.
     */
    public ConsentFormHelper(
            final boolean flag,
            final Activity target,
            final Object other) {
        this.flag = flag;
        this.target = target;
        this.other = other;
    }

    @Override
    public void onResult(final ServiceHandle service)
            throws RemoteException {
        int restricted = this.flag ? 1 : 0;
        BroadcastReceiver receiver = (BroadcastReceiver) target;
        Context context = (Context) other;
        ServiceHandle proxy = service;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The remote side checks this interface token before it handles transaction code 2.
            data.writeInterfaceToken("ccc71.at.system.system_helper");
            data.writeInt(restricted);
            proxy.asBinder().transact(2, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply; the int that follows is
            // read and discarded.
            reply.readException();
            reply.readInt();
        } finally {
            // Runs even when transact or readException throws, so both pooled parcels always go
            // back to the pool.
            reply.recycle();
            data.recycle();
        }
        if (receiver != null) {
            receiver.onReceive(context, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }
}
