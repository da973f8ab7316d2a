/*
 * Passes the ad inspector's close event to the listener held in the SDK's shared client state,
 * turning the SDK's internal error object into a public AdInspectorError.
 */
package app.core;

import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.internal.client.zzcz;
import com.google.android.gms.ads.internal.client.zze;
import com.google.android.gms.ads.internal.client.zzej;

public final class AdInspectorCallback extends zzcz {
    @Override
    public final void zze(zze error) {
        OnAdInspectorClosedListener listener = zzej.zzb(zzej.zzf());
        // With no registered listener the event is dropped.
        if (listener != null) {
            AdInspectorError inspectorError;
            // A null internal error reaches the listener as null; otherwise its three fields are
            // copied into the public error.
            if (error == null) {
                inspectorError = null;
            } else {
                inspectorError = new AdInspectorError(error.zza, error.zzb, error.zzc);
            }

            listener.onAdInspectorClosed(inspectorError);
        }

    }
}
