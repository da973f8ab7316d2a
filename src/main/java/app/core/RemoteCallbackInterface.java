/*
 * A Binder interface with one remote call that can throw RemoteException.
 */
package app.core;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteCallbackInterface extends IInterface {
    void invokeRemote() throws RemoteException;
}
