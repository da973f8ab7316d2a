/*
 * Handles messages on the current thread's looper, or on the main looper when the thread has none.
 * Message 1 checks Google Play services availability against the stored version code and posts an
 * error notification when the status is one of four user-resolvable codes. Any other message is
 * only logged as unknown.
 */
package app.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.internal.base.zaq;
import com.google.android.gms.internal.common.zzd;

public final class PlayServicesErrorHandler extends zaq {
    public final Context appContext;
    public final PlayServicesAvailability apiAvailability;

    public PlayServicesErrorHandler(PlayServicesAvailability apiAvailablity, Context appContext) {
        // Looper.myLooper returns null on a thread without a looper, so the main looper is used in
        // that case.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        apiAvailability = apiAvailablity;
        // Only the application context is kept, not the context that was passed in.
        this.appContext = appContext.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                int playServiceApkVersion = PlayServicesInfo.versionCode;
                int status = apiAvailability.checkAvailability(appContext, playServiceApkVersion);
                // only error codes the user can resolve get a notification
                boolean needsUpdate = status == 1 || status == 2 || status == 3 || status == 9;
                if (needsUpdate) {
                    Intent errorDisplayIntent = apiAvailability.getErrorIntent(appContext, status, "n");
                    // No pending intent is built when no error intent is returned, and the
                    // notification is still shown, with a null action.
                    PendingIntent errorDisplayAction = errorDisplayIntent == null ? null : PendingIntent.getActivity(appContext, 0, errorDisplayIntent, zzd.zza | PendingIntent.FLAG_UPDATE_CURRENT);
                    apiAvailability.showErrorNotification(appContext, status, errorDisplayAction);
                }
                break;
            default:
                int what = msg.what;
                StringBuilder message = new StringBuilder(50);
                message.append("Don't know how to handle this message: ");
                message.append(what);
                Log.w("GoogleApiAvailability", message.toString());
                break;
        }
    }
}
