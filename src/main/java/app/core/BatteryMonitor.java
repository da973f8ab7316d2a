/*
 * Gets a BatteryStatus handle either by building an in-process class loaded by reflection or, if
 * that fails, by binding a service and waiting for the connection callback. connectBatteryService
 * and onServiceConnected share the service field and this object's monitor: the callback fills the
 * field and calls notify, which ends the caller's wait of at most one second.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.lang.reflect.Constructor;

public class BatteryMonitor implements ServiceConnection {

    public BatteryStatus service;

	/**
	 * Connect to the battery service
	 *
	 * @param act    The context to use
	 */
	public static BatteryMonitor connectBatteryService(final Context act) {
		// try binding to battery monitor
        try {
            // Any exception, such as a missing class or a failed cast, falls through to the
            // service-binding path below.
            Class<?> clazz = Class.forName("ccc71.at.receivers.at_service_remote");
            Constructor<?> ctor = clazz.getConstructor(Context.class);
            BatteryMonitor conn = new BatteryMonitor();
            conn.service = (BatteryStatus)ctor.newInstance(act);
            return conn;
        }
        catch (Exception e) {
			Intent service = new Intent("battery");
			try {
				// If the service class cannot be loaded in this process, the component is named by
				// package and class name instead.
				service.setClass(act, Class.forName("ccc71.at.services.at_service"));
			} catch (ClassNotFoundException e1) {
				service.setClassName(LogTags.packageName, "ccc71.at.services.at_service");
			}
			BatteryMonitor conn = new BatteryMonitor();

			if (!AppHelper.bindServiceSafe(act, service, conn)) {
				Log.e("3c.services", "Failed to bind to remote service from BMW or internally", new Exception());
				return null;
			}

			try {
                // wait up to 1s for onServiceConnected to notify
                synchronized (conn) {
                    // If onServiceConnected already ran before this wait, the wait lasts the full
                    // second and the service it set is still returned. A null service afterwards
                    // means no connection, so the binding is released.
                    conn.wait(1000);
                    if (conn.service == null) {
                        Log.e("3c.services", "Failed to connect - NO dummy battery service");
                        AppHelper.unbindServiceSafe(act, conn);
                        return null;
                    }
                }
			} catch (InterruptedException e1) {
				Log.e("3c.services", "Failed to receive remote service " + conn.service, e1);
				// Restores the interrupt flag; a service set before the interruption is still
				// returned.
				Thread.currentThread().interrupt();
				if (conn.service == null) {
					AppHelper.unbindServiceSafe(act, conn);
					return null;
				}
			}
            return conn;
		}
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		if (binder == null)
			this.service = null;
		else {
			// A non-null local interface is used directly; any other binder is wrapped in a
			// ChargingStatus.
			IInterface iface = binder.queryLocalInterface("lib3c.services.battery_interface");
			if (iface != null && (iface instanceof BatteryStatus)) {
				this.service = (BatteryStatus) iface;
			} else {
				ChargingStatus bs = new ChargingStatus();
				bs.remote = binder;
				this.service = bs;
			}
		}
		synchronized (this) {
			notify();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		Log.w("3c.services", "Disconnected from remote battery service " + name);
		this.service = null;
		synchronized (this) {
			notify();
		}
	}
}
