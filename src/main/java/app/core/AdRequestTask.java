/*
 * Three ways to create the same banner ad object for the AdsRequest base class: through a remote
 * service, through a local manager, or as a fallback.
 */
package app.core;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzaw;
import com.google.android.gms.ads.internal.client.zzce;
import com.google.android.gms.ads.internal.client.zzew;
import com.google.android.gms.ads.internal.client.zzk;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzboc;
import com.google.android.gms.internal.ads.zzbof;

public final class AdRequestTask extends AdsRequest {
    public final zzaw adManager;
    public final Context context;
    public final zzq adSize;
    public final String adUnitId;
    public final zzbof adOptions;

    public AdRequestTask(zzaw adManager, Context context, zzq adSize, String adUnitId, zzboc adOptions) {
        super();
        this.adManager = adManager;
        this.context = context;
        this.adSize = adSize;
        this.adUnitId = adUnitId;
        // The constructor takes a zzboc and stores it in a zzbof field, so every method below
        // works with the options as a zzbof.
        this.adOptions = adOptions;
    }

    @Override
    public final Object createFallback() {
        // The fallback passes the context and the "banner" label to zzt, then returns a new zzew
        // without using any of the stored fields.
        zzaw.zzt(this.context, "banner");
        return new zzew();
    }

    @Override
    public final Object createRemote(zzce service) throws RemoteException {
        // The remote path wraps the context in an ObjectWrapper so it can cross the service call,
        // and passes size, unit id, options and a fixed integer; a RemoteException is left to the
        // caller.
        return service.zzd(new ObjectWrapper<>(this.context), this.adSize, this.adUnitId, this.adOptions, 233012000);
    }

    @Override
    public final Object createLocal() {
        // The local path gets a manager from adManager and calls it with the same size, unit id
        // and options as the remote path.
        zzk manager = zzaw.zzb(this.adManager);
        zzbof options = this.adOptions;
        return manager.zza(this.context, this.adSize, this.adUnitId, options, 1);
    }
}
