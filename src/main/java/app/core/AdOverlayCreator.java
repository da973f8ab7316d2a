/*
 * Builds an ad overlay for an activity through the AdsRequest callbacks. createDirectly first
 * passes the activity to zzbbr.zza, then reads the zzbbr.zzjH flag through zzba. When the flag is
 * true, it loads the overlay creator by class name with zzcae.zzb and hands it the wrapped
 * activity. Otherwise it uses zzaw.zzn on the broker. createWithClient wraps the activity for an
 * already available zzce, and onUnavailable reports and returns null.
 */
package app.core;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzaw;
import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.client.zzce;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbbj;
import com.google.android.gms.internal.ads.zzbbr;
import com.google.android.gms.internal.ads.zzbsb;
import com.google.android.gms.internal.ads.zzbse;
import com.google.android.gms.internal.ads.zzbsf;
import com.google.android.gms.internal.ads.zzbtf;
import com.google.android.gms.internal.ads.zzcad;
import com.google.android.gms.internal.ads.zzcae;

public final class AdOverlayCreator extends AdsRequest {

    public final Activity activity;
    public final zzaw adBroker;

    @Override
    public final Object createDirectly() {
        Activity activity = this.activity;
        zzbbr.zza(activity);
        zzbbj zzjH = zzbbr.zzjH;
        Boolean b = (Boolean) zzba.zzc().zzb(zzjH);
        zzaw broker = adBroker;
        // A true flag selects the remote creator loaded by class name. A false flag falls through
        // to the broker's zzn path at the end.
        if (b.booleanValue()) {
            try {
                return zzbsb.zzH(((zzbsf) zzcae.zzb(
                    activity,
                    "com.google.android.gms.ads.ChimeraAdOverlayCreatorImpl",
                    zzbse::zzb
                )).zze(new ObjectWrapper<>(activity)));
            }
            catch (RemoteException | NullPointerException | zzcad e) {
                zzaw.zzs(broker, zzbtf.zza(activity.getApplicationContext()));
                zzaw.zzp(broker).zzf(e, "ClientApiBroker.createAdOverlay");
                return null;
            }
        }
        return zzaw.zzn(broker).zza(activity);
    }

    @Override
    public final Object onUnavailable() {
        // Reports the "ad_overlay" kind for this activity, then returns null so the caller has no
        // overlay.
        zzaw.zzt(this.activity, "ad_overlay");
        return null;
    }

    @Override
    public final Object createWithClient(zzce zzce) throws RemoteException {
        return zzce.zzm(new ObjectWrapper<>(activity));
    }
    public AdOverlayCreator(final zzaw zzaw, final Activity activity) {
        this.adBroker = zzaw;
        this.activity = activity;
    }

}
