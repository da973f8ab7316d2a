/*
 * Runs one of five jobs on its own BackgroundThread, chosen by taskType. Both constructors call
 * start, so the work begins as soon as the object exists. Types 0 and 2 connect a
 * SettingsConnector, pass its service to a callback and disconnect. Type 1 runs boot shutdown
 * cleanup, type 3 removes a favorite by name, and any other value updates icons.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import lib3c.service.boot.lib3c_boot_receiver;
import lib3c.service.boot.lib3c_boot_service;

public final class ServiceTask extends BackgroundThread {
    public final Object argument;
    public final Object target;
    public final int taskType;

    /**
     * target and argument must have the types the chosen branch casts to, or the cast fails on the
     * background thread.
     */
    public ServiceTask(int i, Object obj, Object obj2) {
        this.taskType = i;
        this.target = obj;
        this.argument = obj2;
        start();
    }

    @Override // app.core.BackgroundThread
    public final void runThread() {
        SettingsConnector t;
        switch (this.taskType) {
            case 0:
                t = (SettingsConnector) this.target;
                t.connect();
                try {
                    ((ResultCallback2) this.argument).onResult((ServiceHandle) ((SettingsConnector) this.target).service);
                } catch (Exception e) {
                    Log.e("3c.helper", "Failed to run service", e);
                }
                t.disconnect();
                return;
            case 1:
                lib3c_boot_service.createBootChecker().shutdownCleanup((Context) this.argument);
                return;
            case 2:
                t = (SettingsConnector) this.target;
                t.connect();
                try {
                    ((WebServiceCallback) this.argument).onResult((WebServiceHandle) ((SettingsConnector) this.target).service);
                } catch (Exception e2) {
                    Log.e("3c.ws", "Failed to run service", e2);
                }
                t.disconnect();
                return;
            case 3:
                FavoritesStore store = new FavoritesStore(((FavoritesAdapter) this.target).activity);
                store.removeFavorite((String) this.argument);
                // The store is closed only after the removal has finished.
                store.close();
                return;
            default:
                IconHelper.update((Context) this.argument);
                return;
        }
    }

    /**
     * Fixes the task type at 1. The receiver is kept in target, but branch 1 uses only the
     * context.
     */
    public ServiceTask(lib3c_boot_receiver receiver, Context context) {
        super(10, null);
        this.taskType = 1;
        this.target = receiver;
        this.argument = context;
        start();
    }
}
