/*
 * Permanent service for notifications that names its receiver class and ties the screen state
 * monitor to its own lifecycle: starting refreshes the monitor, and stopping refreshes it and then
 * stops it. It offers no binding, so clients can only start it.
 */
package lib3c.notifications;

import android.content.Intent;
import android.os.IBinder;

import app.core.ScreenStateMonitor;

import lib3c.services.permanent_service;

public class lib3c_notification_service extends permanent_service {
    @Override
    public final Class getReceiverClass() {
        return lib3c_notification_receiver.class;
    }

    @Override
    public final void startService() {
        ScreenStateMonitor.refresh(this);
    }

    @Override
    public final void stopService() {
        ScreenStateMonitor.refresh(this);
        ScreenStateMonitor.stop(true);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means bindService callers never get a connection.
        return null;
    }
}
