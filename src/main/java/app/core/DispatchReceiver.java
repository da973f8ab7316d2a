package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.internal.util.zzck;
import com.google.android.gms.ads.internal.util.zzs;

import java.lang.ref.WeakReference;

import lib3c.notifications.activities.lib3c_download_packs;

public final class DispatchReceiver extends BroadcastReceiver {
   public final int kind;
   public final Object payload;

   public DispatchReceiver(int kind, Object payload) {
      this.kind = kind;
      this.payload = payload;
   }

   public DispatchReceiver(zzck owner) {
      this.kind = 0;
      this.payload = owner;
   }

   public DispatchReceiver(lib3c_download_packs activity) {
      this.kind = 4;
      this.payload = new WeakReference<>(activity);
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      // kind selects which owner handles the broadcast
      switch (this.kind) {
         case 0:
            zzck.zza((zzck)this.payload, context, intent);
            break;
         case 1:
            if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
               zzs.zze((zzs)this.payload, true);
            } else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
               zzs.zze((zzs)this.payload, false);
            }
            break;
         case 2:
            ((ReceiverRegistration)this.payload).handleIntent(intent);
            break;
         case 3:
            ((ReceiverRegistration)this.payload).onIntentReceived(context, intent);
            break;
         default:
            WeakReference activityRef = (WeakReference)this.payload;
            lib3c_download_packs activity = (lib3c_download_packs)activityRef.get();
            if (activity != null && activity.active) {
               intent.getIntExtra("android.intent.extra.UID", -1);
               String packageName = intent.getDataString();
               if (packageName != null) {
                  // strip the "package:" scheme
                  packageName = packageName.substring(packageName.indexOf(58) + 1);
               }

               if (packageName != null && packageName.startsWith("ccc71")) {
                  new NotificationPacksTask(activity, false).executeUI();
               }
            }
      }
   }
}
