package app.core;

import android.os.RemoteException;

/**
 * Called on a background thread with the connected web service.
 */
public interface WebServiceCallback {
    void onResult(WebServiceHandle service) throws RemoteException;
}
