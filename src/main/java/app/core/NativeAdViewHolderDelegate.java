/*
 * Requests a native ad view holder delegate for one view and two maps of extras through the ads
 * client. createNativeAdViewHolderDelegate chooses between two paths based on a flag read through
 * zzba.zzc(): a creator class loaded by name, or the client's own factory. The remote variants
 * receive the view and the maps wrapped in ObjectWrapper.
 */
package app.core;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.ads.internal.client.zzaw;
import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.client.zzce;
import com.google.android.gms.ads.internal.client.zzfa;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbbj;
import com.google.android.gms.internal.ads.zzbbr;
import com.google.android.gms.internal.ads.zzbff;
import com.google.android.gms.internal.ads.zzbfi;
import com.google.android.gms.internal.ads.zzbfj;
import com.google.android.gms.internal.ads.zzbtf;
import com.google.android.gms.internal.ads.zzcad;
import com.google.android.gms.internal.ads.zzcae;

import java.util.HashMap;

public final class NativeAdViewHolderDelegate extends AdsRequest {
    public final View view;
    public final HashMap clientExtras;
    public final HashMap viewExtras;
    public final zzaw this_base;

    public NativeAdViewHolderDelegate(zzaw client, View view, HashMap clientExtras, HashMap viewExtras) {
        this_base = client;
        this.view = view;
        this.clientExtras = clientExtras;
        this.viewExtras = viewExtras;
    }

    @Override
    public final Object newDelegate() {
        zzaw.zzt(view.getContext(), "native_ad_view_holder_delegate");
        return new zzfa();
    }

    @Override
    public final Object createViewHolderDelegate(zzce zze) throws RemoteException {
        // The view and both extras maps are wrapped in ObjectWrapper in the same order the by-name
        // path uses.
        return zze.zzj(new ObjectWrapper(view), new ObjectWrapper(clientExtras), new ObjectWrapper(viewExtras));
    }

    @Override
    public final Object createNativeAdViewHolderDelegate() {
        View view = this.view;
        Object result = view;
        zzbbr.zza(view.getContext());
        zzbbj flag = zzbbr.zzjH;
        // zzbbr.zza runs on the view's context before the flag is read, and the flag decides which
        // creation path is taken.
        boolean enabled = (Boolean) zzba.zzc().zzb(flag);
        HashMap viewExtras = this.viewExtras;
        HashMap clientExtras = this.clientExtras;
        zzaw client = this_base;
        if (enabled) {
            try {
                ObjectWrapper viewWrapper = new ObjectWrapper(result);
                ObjectWrapper clientExtrasWrapper = new ObjectWrapper(clientExtras);
                ObjectWrapper viewExtrasWrapper = new ObjectWrapper(viewExtras);
                // The creator class is resolved by name through zzcae.zzb, with zzbfi::zzb as the
                // factory. Its result is converted by zzbff.zze.
                result = zzbff.zze(((zzbfj) zzcae.zzb(view.getContext(),
                        "com.google.android.gms.ads.ChimeraNativeAdViewHolderDelegateCreatorImpl", zzbfi::zzb))
                        .zze(viewWrapper, clientExtrasWrapper, viewExtrasWrapper));
            } catch (zzcad | RemoteException | NullPointerException e) {
                // On a lookup failure, remote error or null pointer, the client gets a new value
                // from zzbtf.zza and the error is reported under the
                // "ClientApiBroker.createNativeAdViewHolderDelegate" tag. The caller then receives
                // null.
                zzaw.zzs(client, zzbtf.zza(view.getContext()));
                zzaw.zzp(client).zzf(e, "ClientApiBroker.createNativeAdViewHolderDelegate");
                result = null;
            }
        } else {
            // With the flag off, the client's own factory builds the delegate from the raw view
            // and maps, without wrapping.
            result = zzaw.zzk(client).zza(view, clientExtras, viewExtras);
        }
        return result;
    }
}
