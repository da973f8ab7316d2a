/*
 * Client-side Binder proxy for a remote battery service. Each method obtains a request and a reply
 * Parcel, writes the interface token and its arguments, and sends a numbered transaction through
 * the held IBinder. It then rethrows any exception the service reported, reads the result and
 * recycles both parcels. The public remote field must be set before any call.
 */
package app.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import lib3c.services.data.lib3c_graphic_history;

public final class ChargingStatus implements BatteryStatus {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public int getBatteryStatus() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int res;
        try {
            data.writeInterfaceToken("lib3c.services.battery_interface");
            remote.transact(6, data, reply, 0);
            // Rethrows an exception written by the service before the result is read, so a failed
            // call never returns a stale value.
            reply.readException();
            res = reply.readInt();
        } finally {
            // Runs even when transact throws, so both parcels always go back to the pool.
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    public lib3c_graphic_history getGraphicHistory(
            int type, int type2, long start, long end,
            int limit, int seconds, int dark) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        lib3c_graphic_history res;
        try {
            data.writeInterfaceToken("lib3c.services.battery_interface");
            // Arguments are written in a fixed order that the receiving side must read in the same
            // order.
            data.writeInt(type);
            data.writeInt(type2);
            data.writeLong(start);
            data.writeLong(end);
            data.writeInt(limit);
            data.writeInt(seconds);
            data.writeInt(dark);
            remote.transact(30, data, reply, 0);
            reply.readException();
            Parcelable.Creator creator = lib3c_graphic_history.CREATOR;
            // A leading int flags whether an object follows: nonzero means it is unparcelled, zero
            // means null is returned.
            res = (lib3c_graphic_history) (reply.readInt() != 0 ? creator.createFromParcel(reply) : null);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }
}
