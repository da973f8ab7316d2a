/*
 * Background task that waits on a future taken from the held object and passes its result back to
 * that object. It then returns the string from zzp(), which AsyncTask delivers to onPostExecute on
 * the UI thread to be loaded as a URL.
 */
package app.core;

import android.os.AsyncTask;

import com.google.android.gms.ads.internal.zzs;
import com.google.android.gms.internal.ads.zzaqx;
import com.google.android.gms.internal.ads.zzcaa;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class UrlLoadTask extends AsyncTask {
    public final zzs ads;

    public UrlLoadTask(zzs ads) {
        super();
        this.ads = ads;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        Void[] voidParams = (Void[]) params;
        zzs ads = this.ads;
        try {
            // Waits at most 1000 ms; on timeout, interruption or execution failure the error is
            // logged and zzp() still supplies the result.
            zzs.zzv(ads, (zzaqx) zzs.zzu(ads).get(1000, TimeUnit.MILLISECONDS));
        } catch (InterruptedException | ExecutionException e) {
            zzcaa.zzk("", e);
        } catch (TimeoutException e) {
            zzcaa.zzk("", e);
        }
        return ads.zzp();
    }

    @Override
    public final void onPostExecute(Object result) {
        String url = (String) result;
        zzs ads = this.ads;
        // Nothing loads unless both the target returned by zzs.zze and the URL are non-null.
        if (zzs.zze(ads) != null && url != null) {
            zzs.zze(ads).loadUrl(url);
        }
    }
}
