package app.core;

import android.os.IBinder;

/**
 * Helper service living in another process: callers make raw binder calls on binder.
 */
public class RemoteService implements ServiceHandle {
    public IBinder binder;

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
