/*
 * Runs a bound and started service that tracks ongoing progress operations in a shared static list
 * and relays their state over Messenger. Clients bind to get a Messenger backed by a
 * ProgressHandler on the main looper. sendProgress pushes a snapshot bundle to a progress's own
 * messenger, and removeProgress takes an entry out, notifies its messenger and stops or restarts
 * the service. Each start command looks for the first unfinished entry with no messenger and hands
 * it to an AppListLoader, or drops the foreground state when none is found. Entries are matched by
 * hashCode, and all list access is synchronized on the list itself.
 */
package lib3c.ui.progress;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import app.core.AppHelper;
import app.core.AppListLoader;
import app.core.ProgressHandler;
import app.core.ProgressInfo;

import java.util.ArrayList;

import lib3c.lib3c_root;

public class lib3c_progress_service extends Service {
    /**
     * Holds ProgressInfo entries; every read and change of it here happens inside synchronized
     * (activeProgress).
     */
    public final static ArrayList activeProgress = new ArrayList();
    public Messenger messenger;

    /**
     * Subclasses override this so the handler and the stop and start intents target their own
     * service class.
     */
    public Class getServiceClass() {
        return lib3c_progress_service.class;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Built once and reused for every bind until onUnbind clears it.
        if (messenger == null) {
            Class<?> clazz = getServiceClass();

            ProgressHandler handler = new ProgressHandler(Looper.getMainLooper());
            handler.context = getApplicationContext();
            handler.serviceClass = clazz;
            messenger = new Messenger(handler);
        }
        return messenger.getBinder();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    public static void sendProgress(ProgressInfo progress) {
        if (progress.messenger != null) {
            Message msg = Message.obtain(null, 3);
            // arg1 carries the progress hashCode, the same key removeProgress matches on; the
            // message what is 3.
            msg.arg1 = progress.hashCode();

            Bundle data = new Bundle();
            data.putString("android.intent.extra.TITLE", progress.title);
            data.putString("ccc71.progress.msg", progress.message);
            data.putString("ccc71.progress.msg2", progress.message2);
            data.putInt("ccc71.progress.icon", progress.icon);
            data.putInt("ccc71.progress.1.max", progress.max1);
            data.putInt("ccc71.progress.1.progress", progress.progress1);
            data.putInt("ccc71.progress.1.type", progress.type1);
            data.putInt("ccc71.progress.2.max", progress.max2);
            data.putInt("ccc71.progress.2.progress", progress.progress2);
            data.putInt("ccc71.progress.2.type", progress.type2);
            msg.setData(data);

            try {
                progress.messenger.send(msg);
            } catch(RemoteException ignored) {
                Log.e("3c.lib", "Failed to send update message", ignored);
            }
        }
    }

    public final void removeProgress(Context ctx, int key) {
        synchronized (activeProgress) {
            int nb = activeProgress.size();
            if (nb == 0) return; // nothing to do
            // Only the first entry with a matching hashCode is removed; the break after it keeps
            // the index loop from running past the removal.
            for (int i = 0; i < nb; i++) {
                ProgressInfo progress = (ProgressInfo) activeProgress.get(i);
                if (progress.hashCode() != key) continue; // not this progress
                activeProgress.remove(i);
                progress.finished = true;
                int new_nb = activeProgress.size();
                // With finished just set, the branch turns on the messenger: without one, an empty
                // list stops the service and otherwise the service is started again so
                // onStartCommand picks up the next entry.
                if (!progress.finished || progress.messenger == null) {
                    // no more activity (or the activity is not showing)
                    if (new_nb == 0) {
                        ctx.getApplicationContext().stopService(new Intent(ctx.getApplicationContext(), getServiceClass()));
                    } else {
                        AppHelper.startServiceSafe(ctx, new Intent(ctx.getApplicationContext(), getServiceClass()));
                    }
                } else {
                    // process ending and activity still on screen
                    final Message msg = Message.obtain(null, 1);
                    // A what 1 message with the same key tells the messenger this progress ended.
                    msg.arg1 = progress.hashCode();
                    try {
                        progress.messenger.send(msg);
                    } catch (RemoteException ignored) {
                        Log.e("3c.lib", "Failed to send update message", ignored);
                    }
                    if (new_nb == 0) {
                        ctx.getApplicationContext().stopService(new Intent(ctx.getApplicationContext(), getServiceClass()));
                    }
                }
                break;
            }
        }
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        messenger = null;

        synchronized (activeProgress) {
            if (activeProgress.size() == 0) {
                stopSelf();
            }
        }
        // Returning false means onRebind is not called; the next bind goes through onBind and
        // builds a new messenger.
        return false;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        lib3c_root.pseudoShellActive(this);

        ProgressInfo active = null;
        int nb;
        synchronized (activeProgress) {
            nb = activeProgress.size();
            if (nb == 0) {
                stopForeground(true);
                stopService(new Intent(getApplicationContext(), getServiceClass()));
                return Service.START_STICKY;
            }
            for (int i = 0; i < nb; i++) {
                ProgressInfo progress = (ProgressInfo) activeProgress.get(i);
                // Picks the first entry that is neither finished nor attached to a messenger.
                if (!progress.finished && progress.messenger == null && active == null) {
                    active = progress;
                    break;
                }
            }
        }
        if (active == null) stopForeground(true);
        else {
            new AppListLoader(this, 7).execute(active, nb);
        }
        return Service.START_STICKY;
    }

}
