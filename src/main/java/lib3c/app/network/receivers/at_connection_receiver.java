/*
 * Runtime receiver for connectivity-change broadcasts, held as one shared static instance.
 * register and unregister check, lock on lock, then check again, so concurrent callers create or
 * remove at most one registration. onReceive ignores other actions, initialises the root helper
 * with the context, and hands the broadcast to a NetworkTask with the argument 4.
 */
package lib3c.app.network.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.core.NetworkTask;

import lib3c.lib3c_root;

public class at_connection_receiver extends BroadcastReceiver {
    public static at_connection_receiver instance = null;
    public static final Object lock = new Object();

    public static void register(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new at_connection_receiver();
                    IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                    context.registerReceiver(instance, filter);
                }
            }
        }
    }

    public static void unregister(Context context) {
        if (instance != null) {
            synchronized (lock) {
                if (instance != null) {
                    context.unregisterReceiver(instance);
                    // Clearing instance lets a later register call create and register a fresh
                    // receiver.
                    instance = null;
                }
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!"android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            return;
        }
        lib3c_root.init(context);
        new NetworkTask(this, context, intent, 4).execute();
    }
}
