/*
 * Holds an ad view, its container, a context and a client broker, and overrides a, b and c, each
 * of which returns a native ad view delegate object. a passes a tag to zzaw.zzt and returns a new
 * zzez. b asks a remote client through zzi with both views wrapped. c builds one through a
 * dynamically loaded creator or through the broker's local factory, depending on a flag.
 */
package app.core;

import android.content.Context;
import android.os.RemoteException;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.client.zzaw;
import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.client.zzce;
import com.google.android.gms.ads.internal.client.zzez;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbbr;
import com.google.android.gms.internal.ads.zzbez;
import com.google.android.gms.internal.ads.zzbfc;
import com.google.android.gms.internal.ads.zzbfd;
import com.google.android.gms.internal.ads.zzbtf;
import com.google.android.gms.internal.ads.zzcad;
import com.google.android.gms.internal.ads.zzcae;

public final class NativeAdViewDelegate
  extends Bp
{
  public NativeAdViewDelegate(zzaw broker, FrameLayout adView, FrameLayout container, Context context)
  {
    this.clientBroker = broker;
    this.adView = adView;
    this.container = container;
    this.context = context;
  }
  
  @Override
  public final Object a()
  {
    zzaw.zzt(this.context, "native_ad_view_delegate");
    return new zzez();
  }
  
  @Override
  public final Object b(zzce client)
    throws RemoteException
  {
    // Both views are wrapped in ObjectWrapper so they can be handed to the client interface.
    return client.zzi(ObjectWrapper.wrap(this.adView), ObjectWrapper.wrap(this.container));
  }
  
  @Override
  public final Object c()
  {
	  Context ctx = this.context;
    zzbbr.zza(ctx);
    // When the flag zzbbr.zzjH is on, the creator class named below is loaded through zzcae.zzb,
    // and the context and both views are wrapped for its zze call.
    if (((Boolean)zzba.zzc().zzb(zzbbr.zzjH)).booleanValue()) {
      try
      {
        IObjectWrapper contextWrapper = ObjectWrapper.wrap(ctx);
        IObjectWrapper adViewWrapper = ObjectWrapper.wrap(this.adView);
        IObjectWrapper containerWrapper = ObjectWrapper.wrap(this.container);
        return zzbez.zzbE(((zzbfd)zzcae.zzb(this.context, "com.google.android.gms.ads.ChimeraNativeAdViewDelegateCreatorImpl", zzbfc::zzb)).zze(contextWrapper, adViewWrapper, containerWrapper, 233012000));
      }
      catch (zzcad|RemoteException|NullPointerException ex)
      {
        // On a loading, remote or null-pointer failure, the broker's reporter is set from the
        // context and records the exception under the given tag; the method then returns null.
        zzaw.zzs(this.clientBroker, zzbtf.zza(this.context));
        zzaw.zzp(this.clientBroker).zzf(ex, "ClientApiBroker.createNativeAdViewDelegate");
      }
    } else {
      // With the flag off, the broker's local factory zzj builds the delegate directly.
      return zzaw.zzj(this.clientBroker).zza(ctx, this.adView, this.container);
    }
    return null;
  }

  public final FrameLayout container;
  public final Context context;
  public final FrameLayout adView;
  public final zzaw clientBroker;
}
