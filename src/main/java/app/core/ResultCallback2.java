/*
 * Declares one callback that receives a ServiceHandle and may throw RemoteException.
 */
package app.core;

import android.os.RemoteException;

public interface ResultCallback2 {
  void onResult(ServiceHandle result) throws RemoteException;
}
