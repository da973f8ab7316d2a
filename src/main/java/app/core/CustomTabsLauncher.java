/*
 * implements the zzbcq callback by opening a stored URI in a Custom Tab built from the
 * CustomTabsSession that the stored zzbcs object returns, then handing the context back to that
 * object through zzf.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

import com.google.android.gms.internal.ads.zzbcq;
import com.google.android.gms.internal.ads.zzbcs;
import com.google.android.gms.internal.ads.zzgzh;

public final class CustomTabsLauncher implements zzbcq {
   public final zzbcs session;
   public final Context context;
   public final Uri uri;

   public CustomTabsLauncher(zzbcs session, Context context, Uri uri) {
      super();
      this.session = session;
      this.context = context;
      this.uri = uri;
   }

   @Override
   public final void zza() {
      zzbcs session = this.session;
      CustomTabsSession tabsSession = session.zza();
      CustomTabsIntent tabsIntent = (new CustomTabsIntent.Builder(tabsSession)).build();
      Intent intent = tabsIntent.intent;
      Context context = this.context;
      intent.setPackage(zzgzh.zza(context));
      tabsIntent.launchUrl(context, this.uri);
      // the context must be an Activity, and any other Context fails this cast only after the tab
      // is already launched.
      session.zzf((Activity) context);
   }
}
