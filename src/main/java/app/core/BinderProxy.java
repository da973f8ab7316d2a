/*
 * Minimal IInterface wrapper around an IBinder; asBinder returns the wrapped binder unchanged and
 * no calls are made on it here.
 */
package app.core;

import android.os.IBinder;
import android.os.IInterface;

public final class BinderProxy implements RemoteService2, IInterface {
    public final IBinder remote;

    public BinderProxy(IBinder iBinder) {
         remote = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }
}
