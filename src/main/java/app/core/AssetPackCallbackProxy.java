/*
 * Sends a Bundle over Binder to a remote asset pack extraction callback: a presence flag, then the
 * bundle's contents, dispatched with transaction code 3.
 */
package app.core;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AssetPackCallbackProxy extends RemoteProxyBase
{
    public AssetPackCallbackProxy(IBinder iBinder) {
        // The descriptor string names the remote interface this proxy speaks to.
        super(iBinder, "com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionServiceCallback");
    }

    public final void sendResult(Bundle bundle)
            throws RemoteException {
        Parcel parcelR = obtainParcel();
        // Touches PackConstants so that it gets initialized
        int i = PackConstants.initMarker;
        // Marks the bundle as present
        parcelR.writeInt(1);
        bundle.writeToParcel(parcelR, 0);
        // Code 3 selects the remote method, and the receiver reads the flag before the bundle.
        transact(3, parcelR);
    }
}
