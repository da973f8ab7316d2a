package app.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;

import lib3c.ui.progress.lib3c_ui_progress;

public final class ProgressServiceConnection implements ServiceConnection {
    public int clientId;
    public Messenger service;
    public WeakReference progressRef;
    public Messenger replyMessenger;

    /**
     * Each message carries clientId in arg1 and a reply messenger so the service can answer this
     * client.
     */
    public final void sendMessage(int message) {

        Message msg = Message.obtain(null, message);
        msg.arg1 = clientId;
        // A newly obtained Message has a null replyTo, so this branch always runs. The reply
        // messenger is built once and reused, bound to the progress object that was live at that
        // moment.
        if (msg.replyTo == null) {
            // progressRef must be set before the first send; if its target has already been
            // collected, the handler gets null.
            if (replyMessenger == null)
                replyMessenger = new Messenger(new StatsHandler((lib3c_ui_progress) progressRef.get()));

            // add reply messenger for the progress handler
            msg.replyTo = replyMessenger;
        }
        try {
            Messenger service = this.service;
            // Without a live connection the message is quietly dropped.
            if (service != null) {
                service.send(msg);
            }
        } catch (RemoteException e) {
            Log.e("3c.ui.progress", "Could not send message to progress service", e);
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iservice) {
        // This is called when the connection with the service has been
        // established, giving us the object we can use to
        // interact with the service.  We are communicating with the
        // service using a Messenger, so here we get a client-side
        // representation of that from the raw IBinder object.
        service = new Messenger(iservice);
        // Message 0 is sent as soon as the connection exists.
        sendMessage(0);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
        Log.e("3c.ui.progress", "Disconnected from progress service" + name);
        // service is cleared first so later sends are dropped, and then the progress screen is
        // closed if it is still referenced.
        service = null;
        lib3c_ui_progress pp = (lib3c_ui_progress) progressRef.get();
        if (pp != null)
            pp.finish();
    }
}
