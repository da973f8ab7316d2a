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
            if (!AppHelper.bindServiceSafe(applicationContext, intent, connection)) {
                Log.w("3c.services", "Failed to bind to remote service");
                return null;
            }
            try {
                synchronized (connection) {
                    // Wait up to 500 ms for the binder to arrive
                    long startMillis = SystemClock.uptimeMillis();
                    while (true) {
                        long nowMillis = SystemClock.uptimeMillis();
                        if (nowMillis - startMillis < 500) {
                            if (((WidgetServiceApi) connection.service) != null) {
                                break;
                            }
                            connection.wait(500);
                        } else {
                            break;
                        }
                    }
                    if (((WidgetServiceApi) connection.service) == null) {
                        Log.w("3c.services", "Failed to connect - use dummy widgets service");
                        connection.service = new DummyWidgetService();
                    }
                }
            } catch (InterruptedException interrupted) {
                Log.e("3c.services", "Failed to receive remote service " + (WidgetServiceApi) connection.service);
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
            case 0: {
                ((RemoteServiceClient) this.service).logger.d("ServiceConnectionImpl.onServiceConnected(%s)", componentName);
                ConnectedTask task = new ConnectedTask(this, iBinder);
                ((RemoteServiceClient) this.service).getHandler().post(task);
                return;
            }
            case 1: {
                ((BoundServiceClient) this.service).logger.log("ServiceConnectionImpl.onServiceConnected(%s)", componentName);
                BinderConnectedTask task = new BinderConnectedTask(this, iBinder);
                ((BoundServiceClient) this.service).getHandler().post(task);
                return;
            }
            case 2: {
                ((ServiceBindingClient) this.service).logger.log("ServiceConnectionImpl.onServiceConnected(%s)", componentName);
                ServiceBindingClient client = (ServiceBindingClient) this.service;
                BinderAttachTask task = new BinderAttachTask(this, iBinder);
                client.getHandler().post(task);
                return;
            }
            default:
                this.service = WidgetsServiceStub.asInterface(iBinder);
                synchronized (this) {
                    notify();
                }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        switch (kind) {
            case 0: {
                ((RemoteServiceClient) this.service).logger.d("ServiceConnectionImpl.onServiceDisconnected(%s)", componentName);
                RemoteClientTask task = new RemoteClientTask(this, 1);
                ((RemoteServiceClient) this.service).getHandler().post(task);
                return;
            }
            case 1: {
                ((BoundServiceClient) this.service).logger.log("ServiceConnectionImpl.onServiceDisconnected(%s)", componentName);
                BoundClientTask task = new BoundClientTask(this, 1);
                ((BoundServiceClient) this.service).getHandler().post(task);
                return;
            }
            case 2: {
                ((ServiceBindingClient) this.service).logger.log("ServiceConnectionImpl.onServiceDisconnected(%s)", componentName);
                ServiceBindingClient client = (ServiceBindingClient) this.service;
                BindingClientTask task = new BindingClientTask(this, 0);
                client.getHandler().post(task);
                return;
            }
            default:
                Log.w("3c.services", "Disconnected from remote widgets service");
                this.service = null;
                synchronized (this) {
                    notify();
                }
        }
    }
}
