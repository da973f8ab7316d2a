/*
 * Bound service exposing a Messenger backed by StatsHandler; the messenger is created lazily on
 * first bind and reused for later binds. Unbinding drops it and stops the service, and returning
 * false means onRebind is not called.
 */
package lib3c.battery;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import app.core.StatsHandler;

@SuppressLint("Registered")
public class at_gather_stats extends Service {

    // Handler of incoming messages from clients.
    public Messenger messenger;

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
