/*
 * Broadcast receiver that, on any received intent, calls two Play services ads internals in turn,
 * the second given the receiving context.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.internal.util.zzd;
import com.google.android.gms.internal.ads.zzbzz;

public final class AdsInitReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        zzbzz.zzi();
        zzd.zza(context);
    }
}
