/*
 * Subclasses zzb and overrides zza to ask the advertising ID client whether the ad ID is fake for
 * debug logging, then passes that answer to zzbzz.zzj and logs the value it used.
 */
package app.core;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.internal.util.zzb;
import com.google.android.gms.internal.ads.zzbzz;
import com.google.android.gms.internal.ads.zzcaa;

import java.io.IOException;

public final class AdDebugLoggingUpdater extends zzb {
    public final Context context;

    public AdDebugLoggingUpdater(Context context) {
        this.context = context;
    }

    @Override
    public final void zza() {
        boolean z;
        try {
            z = AdvertisingIdClient.getIsAdIdFakeForDebugLogging(this.context);
        } catch (IOException | IllegalStateException | AdIdLookupException e) {
            zzcaa.zzh("Fail to get isAdIdFakeForDebugLogging", e);
            // Any lookup failure is logged and treated as false, so zzbzz.zzj is still called on
            // every run.
            z = false;
        }
        zzbzz.zzj(z);
        zzcaa.zzj("Update ad debug logging enablement as " + z);
    }
}
