package lib3c.battery;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import app.core.StatsHandler;

/**
 * Same messenger binding pattern as at_gather_stats, with a static drawable check.
 */
@SuppressLint("Registered")
public class lib3c_stats_service extends Service {

    // Handler of incoming messages from clients.
    public Messenger messenger;

    /**
     * Checks that a drawable resource can be loaded, logging when it cannot
     * @param context a context to draw the icon
     * @param resId the id of the icon
     */
    public static void checkMipmap(lib3c_stats_service context, int resId) {
        try {
            // A null drawable is logged, then loading is retried through AppCompat. Any exception
            // is logged.
            if (ContextCompat.getDrawable(context, resId) == null) {
                Log.e("3c.stats", "Cannot get mipmap from resource " + resId);
                AppCompatResources.getDrawable(context, resId);
            }
        } catch (Exception e) {
            Log.e("3c.stats", "Cannot get mipmap from resource " + resId, e);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        if (messenger == null)
            messenger = new Messenger(new StatsHandler(this));
        return messenger.getBinder();
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        messenger = null;
        stopSelf();
        return false;
    }
}
