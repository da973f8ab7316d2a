package app.core;

import android.os.IBinder;

/**
 * Wifi service living in another process: callers make raw binder calls on binder.
 */
public class RemoteBinderHolder implements WifiServiceHandle {
    public IBinder binder;

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
