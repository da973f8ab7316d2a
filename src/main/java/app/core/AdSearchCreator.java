/*
 * Holds the context, ad size and ad unit id that an AdsRequest needs, and gives the base three
 * ways to build the result. It can build a fallback object, make a call on the remote service
 * interface, or make a local call through the stored adManager. The AdsRequest base decides which
 * of these runs and when.
 */
package app.core;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzaw;
import com.google.android.gms.ads.internal.client.zzce;
import com.google.android.gms.ads.internal.client.zzew;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class AdSearchCreator extends AdsRequest {
    public final zzaw adManager;
    public final zzq adSize;
    public final String adUnitId;
    public final Context context;


    public AdSearchCreator(zzaw zzawVar, Context context, zzq zzqVar, String str) {
        this.adManager = zzawVar;
        this.context = context;
        this.adSize = zzqVar;
        this.adUnitId = str;
    }

    @Override // app.core.AdsRequest
    public final Object createDefault() {
        zzaw.zzt(this.context, "search");
        return new zzew();
    }

    @Override // app.core.AdsRequest
    public final Object fetchFromService(zzce zzceVar) throws RemoteException {
        // The context is wrapped in an ObjectWrapper so it can cross the service interface; the
        // integer constant is passed through unchanged.
        return zzceVar.zzf(new ObjectWrapper(this.context), this.adSize, this.adUnitId, 233012000);
    }

    @Override // app.core.AdsRequest
    public final Object fetchFromCache() {
        return zzaw.zzb(this.adManager).zza(this.context, this.adSize, this.adUnitId, null, 3);
    }
}
