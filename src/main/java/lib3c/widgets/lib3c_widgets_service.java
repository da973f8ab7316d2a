package lib3c.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import lib3c.services.permanent_service;

/**
 * Runs the widget refresh schedule while widgets exist and serves the widget calls to bound
 * clients (settings screens, previews).
 */
public class lib3c_widgets_service extends permanent_service {
    public static int a = 0;

    /**
     * Starts or stops the service and its boot receiver as the current widgets require.
     */
    public static void setWidgetsEnabled(Context context) {
        new lib3c_widgets_receiver().updateState(context);
    }

    @Override
    public void startService() {
        lib3c_widgets_scheduler.registerScheduler(this);
        lib3c_widget_base.updateWidgets(this, null, false, false, false);
    }

    @Override
    public void stopService() {
        lib3c_widgets_scheduler.unregisterScheduler(this);
    }

    @Override
    public Class getReceiverClass() {
        return lib3c_widgets_receiver.class;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new lib3c_widgets_server(this);
    }
}
