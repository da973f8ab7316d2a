/*
 * Gives an AdsRequest three ways to get an H5 ads manager. createLocal loads one from the dynamite
 * module named by its creator class, createRemote asks a given zzce client for one, and
 * createRequest returns a fresh zzbjz. Both creators pass the same context wrapper, options, the
 * int 233012000 and the listener wrapped in zzbjm.
 */
package app.core;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.h5.OnH5AdsEventListener;
import com.google.android.gms.ads.internal.client.zzce;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbjm;
import com.google.android.gms.internal.ads.zzbjs;
import com.google.android.gms.internal.ads.zzbju;
import com.google.android.gms.internal.ads.zzbjv;
import com.google.android.gms.internal.ads.zzbjz;
import com.google.android.gms.internal.ads.zzbof;
import com.google.android.gms.internal.ads.zzcad;
import com.google.android.gms.internal.ads.zzcae;

public final class H5AdsManager extends AdsRequest {
   public final zzbof adsOptions;
   public final Context context;
   public final OnH5AdsEventListener listener;

   public H5AdsManager(Context context, zzbof adsOptions, OnH5AdsEventListener listener) {
      this.context = context;
      this.adsOptions = adsOptions;
      this.listener = listener;
   }

   @Override
   public final Object createLocal() {
      zzbjs manager = null;
      ObjectWrapper wrapper = new ObjectWrapper(this.context);

      try {
         // A missing module (zzcad), a RemoteException or a NullPointerException is swallowed
         // here, so createLocal then returns null.
         manager = ((zzbjv)zzcae.zzb(this.context, "com.google.android.gms.ads.DynamiteH5AdsManagerCreatorImpl", zzbju::zzb)).zze(wrapper, this.adsOptions, 233012000, new zzbjm(this.listener));
      } catch (zzcad | RemoteException | NullPointerException e) {
      }

      return manager;
   }

   @Override
   public final Object createRemote(zzce client) throws RemoteException {
      ObjectWrapper wrapper = new ObjectWrapper(this.context);
      zzbjm eventListener = new zzbjm(this.listener);
      // Unlike createLocal, this method lets a RemoteException reach the caller.
      return client.zzk(wrapper, this.adsOptions, 233012000, eventListener);
   }

   @Override
   public final Object createRequest() {
      return new zzbjz();
   }
}
