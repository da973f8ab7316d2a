/*
 * Base for binder objects that receive incoming transactions and pass them to one of two abstract
 * handlers. The kind given at construction picks the interface descriptor, fixed for kinds 1 and 2
 * and the descriptor argument otherwise, and it also picks the dispatch: kind 0 goes to
 * handleRequest, and every other kind goes to handleCallback.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {
    public final int kind;

    public BinderStub(String descriptor, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                attachInterface(this, "com.google.android.play.core.inappreview.protocol.IInAppReviewServiceCallback");
                return;
            case 2:
                attachInterface(this, "com.google.android.play.core.splitinstall.protocol.ISplitInstallServiceCallback");
                return;
            default:
                attachInterface(this, descriptor);
                return;
        }
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    public abstract boolean handleCallback(int code, Parcel data);

    public abstract boolean handleRequest(int code, Parcel data) throws RemoteException;

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes up to 16777215 must carry this binder's descriptor, checked by enforceInterface;
        // higher codes first go to Binder's own handling and reach the subclass handlers only if
        // it declines them.
        if (code <= 16777215) {
            data.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(code, data, reply, flags)) {
            return true;
        }
        if (this.kind == 0) {
            return handleRequest(code, data);
        }
        return handleCallback(code, data);
    }
}
