/*
 * Binder interface with one cancel call that may fail with RemoteException.
 */
package app.core;

import android.os.IInterface;
import android.os.RemoteException;

public interface ICancelCallback extends IInterface {

    void cancel() throws RemoteException;
}
