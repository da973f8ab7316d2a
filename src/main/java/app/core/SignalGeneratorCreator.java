/*
 * Ad request step that yields a signal generator object, either through a supplied remote proxy or
 * by loading the named dynamite implementation class. Both paths wrap the context in an
 * ObjectWrapper and pass the stored generator and a fixed integer. The fallback is null.
 */
package app.core;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzce;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbof;
import com.google.android.gms.internal.ads.zzbyt;
import com.google.android.gms.internal.ads.zzbyu;
import com.google.android.gms.internal.ads.zzcad;
import com.google.android.gms.internal.ads.zzcae;

public final class SignalGeneratorCreator extends AdsRequest {
    public final zzbof signalGenerator;
    public final Context context;

    public SignalGeneratorCreator(Context context, zzbof signalGenerator) {
        this.context = context;
        this.signalGenerator = signalGenerator;
    }

    @Override
    public final Object getSignalFallback() {
        return null;
    }

    @Override
    public final Object createSignals(zzce proxy) throws RemoteException {
        return proxy.zzp(new ObjectWrapper(this.context), this.signalGenerator, 233012000);
    }

    @Override
    public final Object createSignalGenerator() {
        ObjectWrapper wrapper = new ObjectWrapper(this.context);
        try {
            // Loading failures, remote errors and a NullPointerException all return null, the same
            // value as the fallback.
            return ((zzbyu)zzcae.zzb(this.context, "com.google.android.gms.ads.DynamiteSignalGeneratorCreatorImpl", zzbyt::zzb)).zze(wrapper, this.signalGenerator, 233012000);
        } catch (zzcad e) {
            return null;
        }
        catch(RemoteException e) {
            return null;
        }
        catch(NullPointerException e) {
            return null;
        }
    }
}
