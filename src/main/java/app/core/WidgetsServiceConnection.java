/*
 * Binds to the widgets service and briefly blocks the caller until a binder arrives, returning the
 * connection whose service field holds the interface. connect issues the bind and then waits on
 * the connection's monitor. onServiceConnected and onServiceDisconnected notify that monitor after
 * setting or clearing service. If nothing arrives in time, a dummy implementation takes the
 * binder's place so callers get a usable object; disconnect unbinds the connection later.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import lib3c.widgets.lib3c_widgets_service;

public final class WidgetsServiceConnection implements ServiceConnection {
    public final int kind;
    public Object service;

    public WidgetsServiceConnection() {
        // connect uses this constructor, which sets kind 3; both callbacks treat every kind alike.
        kind = 3;
    }

    public WidgetsServiceConnection(int kind, Object service) {
        this.kind = kind;
        this.service = service;
    }

    public static WidgetsServiceConnection connect(final Context context) {
        final Context applicationContext = context.getApplicationContext();
        Intent intent = new Intent("widgets");
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            int i = lib3c_widgets_service.a;
            intent.setClass(applicationContext, lib3c_widgets_service.class);
            final WidgetsServiceConnection connection = new WidgetsServiceConnection();
            // A failed bind returns null, so callers must handle a null connection.
            if (!AppHelper.bindServiceSafe(applicationContext, intent, connection)) {
                Log.w("3c.services", "Failed to bind to remote service");
                return null;
            }
            try {
                // Holding the connection's lock is required for wait and pairs with the
                // synchronized notify in the callbacks.
                synchronized (connection) {
                    // Wait up to 500 ms for the binder to arrive
                    long startMillis = SystemClock.uptimeMillis();
                    while (true) {
                        long nowMillis = SystemClock.uptimeMillis();
                        // Elapsed time is measured from the first read, so early wakeups loop back
                        // until 500 ms have passed in total. A single wait can start near the end
                        // and last another 500 ms, so the whole wait may run past that.
                        if (nowMillis - startMillis < 500) {
                            if (((WidgetsInterface) connection.service) != null) {
                                break;
                            }
                            connection.wait(500);
                        } else {
                            break;
                        }
                    }
                    // A dummy is only filled in when no binder came; a later onServiceConnected
                    // still replaces it with the real interface.
                    if (((WidgetsInterface) connection.service) == null) {
                        Log.w("3c.services", "Failed to connect - use dummy widgets service");
                        connection.service = new DummyWidgetService();
                    }
                }
            } catch (InterruptedException interrupted) {
                Log.e("3c.services", "Failed to receive remote service " + (WidgetsInterface) connection.service);
                // Restores the interrupt flag; the connection is still returned, possibly with a
                // null service.
                Thread.currentThread().interrupt();
            }
            return connection;
        } catch (ClassNotFoundException notFound) {
            return null;
        }
    }

    public static void disconnect(Context context, WidgetsServiceConnection connection) {
        if (context != null && connection != null) {
            AppHelper.unbindServiceSafe(context, connection);
        }
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        switch (kind) {
            default:
                this.service = WidgetsServiceStub.asInterface(iBinder);
                synchronized (this) {
                    // Wakes a thread blocked in connect so it rechecks service at once instead of
                    // waiting out the timeout.
                    notify();
                }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        switch (kind) {
            default:
                Log.w("3c.services", "Disconnected from remote widgets service");
                // After a disconnect, service is null rather than the dummy, so users of this
                // connection must expect null.
                this.service = null;
                synchronized (this) {
                    notify();
                }
        }
    }
}
