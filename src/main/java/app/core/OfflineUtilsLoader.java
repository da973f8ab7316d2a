/*
 * Ads request that builds an offline-utilities object from a context and parameters, in one of two
 * ways. loadLocal looks up a creator class by name and asks it for the object, while loadRemote
 * asks the given client instead. Both pass the context wrapped in an ObjectWrapper together with
 * params, and getFallback supplies null.
 */
package app.core;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzce;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbof;
import com.google.android.gms.internal.ads.zzbrv;
import com.google.android.gms.internal.ads.zzbrx;
import com.google.android.gms.internal.ads.zzbry;
import com.google.android.gms.internal.ads.zzcad;
import com.google.android.gms.internal.ads.zzcae;

public final class OfflineUtilsLoader extends AdsRequest {
    public final Context context;
    public final zzbof params;

    public OfflineUtilsLoader(Context context, zzbof params) {
        this.context = context;
        this.params = params;
    }

    @Override
    public final Object loadLocal() {
        Context context;
        ObjectWrapper wrapper = new ObjectWrapper(context = this.context);
        zzbrv result = null;
        try {
            // The creator is looked up by its fully qualified class name, with zzbrx::zzb passed
            // as the function that turns what is loaded into a zzbry.
            result = ((zzbry) zzcae.zzb(context, "com.google.android.gms.ads.DynamiteOfflineUtilsCreatorImpl", zzbrx::zzb))
                    .zze(wrapper, this.params, 233012000);
        } catch (zzcad | RemoteException | NullPointerException e) {
            // creator not available; null is returned
        }
        return result;
    }

    @Override
    public final Object getFallback() {
        return null;
    }

    @Override
    public final Object loadRemote(zzce client) throws RemoteException {
        return client.zzl(new ObjectWrapper(this.context), this.params, 233012000);
    }
}
