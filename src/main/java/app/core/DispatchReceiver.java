/*
 * Broadcast receiver whose behaviour is chosen by an int kind and an untyped payload. The activity
 * constructor sets kind 4 and holds the activity only through a WeakReference, so the receiver
 * does not keep it alive. On receive, the activity must still exist and be active. The broadcast's
 * data string must also name a package starting with "ccc71". Only then is a new
 * NotificationPacksTask run through executeUI.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

import lib3c.notifications.activities.lib3c_download_packs;

public final class DispatchReceiver extends BroadcastReceiver {
   public final int kind;
   public final Object payload;

   public DispatchReceiver(int kind, Object payload) {
      this.kind = kind;
      this.payload = payload;
   }

   public DispatchReceiver(lib3c_download_packs activity) {
      this.kind = 4;
      this.payload = new WeakReference<>(activity);
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      // kind selects which owner handles the broadcast
      switch (this.kind) {
         default:
            // The switch has only a default branch, so every kind reaches this cast; get() returns
            // null once the activity has been collected.
            WeakReference activityRef = (WeakReference)this.payload;
            lib3c_download_packs activity = (lib3c_download_packs)activityRef.get();
            if (activity != null && activity.active) {
               intent.getIntExtra("android.intent.extra.UID", -1);
               String packageName = intent.getDataString();
               if (packageName != null) {
                  // strip the "package:" scheme
                  packageName = packageName.substring(packageName.indexOf(58) + 1);
               }

               // Example: "package:ccc71.x" becomes "ccc71.x" and matches. A string without a
               // colon is kept whole, because indexOf gives -1 and adding 1 gives 0.
               if (packageName != null && packageName.startsWith("ccc71")) {
                  new NotificationPacksTask(activity, false).executeUI();
               }
            }
      }
   }
}
