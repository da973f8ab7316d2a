/*
 * Client-side Binder proxy that sends a GetServiceRequest, together with its callbacks binder, to
 * a remote broker in one synchronous transaction.
 */
package app.core;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.zzd;

public final class GmsServiceBrokerProxy implements GmsServiceBroker {
    public final IBinder binder;

    public GmsServiceBrokerProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    public final void getService(zzd callbacks, GetServiceRequest getServiceRequest) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // Written in the order token, callbacks binder, then 1 as the non-null marker
                // ahead of the request; the receiving side reads in this order.
                data.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker");
                data.writeStrongBinder(callbacks.asBinder());
                data.writeInt(1);
                ServiceRequestWriter.write(getServiceRequest, data, 0);
                binder.transact(46, data, reply, 0);
                // Rethrows a failure reported in the reply. The finally block recycles both
                // parcels whether or not the call fails.
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions such as RemoteException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
