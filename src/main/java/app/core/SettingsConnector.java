/*
 * Binds to one of three services chosen by mode (helper, firewall, wifi) and makes the
 * asynchronous bind look synchronous. connect starts the bind and waits up to one second on this
 * object's monitor; onServiceConnected stores the binder's interface in service and calls notify
 * to end the wait. The mode, fixed at construction, routes connect, disconnect and both
 * ServiceConnection callbacks. runWithService is the usual entry point: it connects if needed,
 * hands service to a callback and then unbinds.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.util.Log;

import lib3c.lib3c_root;
import lib3c.service.firewall.lib3c_firewall_service;

public final class SettingsConnector implements ServiceConnection {
    /**
     * The mode decides which service connect binds and how the callbacks wrap the binder; the
     * default branches treat 2 and any other value as the wifi service.
     */
    private static final int MODE_HELPER   = 0;
    private static final int MODE_FIREWALL = 1;
    private static final int MODE_WIFI     = 2;

    public final int mode;
    public final Context context;
    /**
     * Holds the bound interface, or null before a connection arrives, after a timed-out wait or
     * after the service disconnects; the binder callbacks write it, and threads woken from wait
     * read it.
     */
    public IInterface service;

    /**
     * Firewall mode keeps the application context and binds at once. Other modes keep the given
     * context and bind here only off the main thread, because connect waits for a callback that
     * the main thread delivers; on the main thread, binding is left to runWithService.
     */
    public SettingsConnector(Context context, int mode) {
        this.mode = mode;
        
        if (this.mode == MODE_FIREWALL) {
            this.context = context.getApplicationContext();
            connect();
        }
        else {
            this.context = context;
            if (!Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
                connect(); // binding waits, so not on the main thread
            }
        }
    }

    /**
     * When root is available and the helper package is installed with a version code below 12,
     * installs the bundled package and, on API 26 and later, copies a permissions file into place;
     * it then binds and waits up to 1000 ms for onHelperBound.
     */
    private void bindHelper() {
        Intent i = new Intent("help"); // ccc71.at.system.helper_service
        i.setClassName("ccc71.at.system", "ccc71.at.system.helper_service");

        if (lib3c_root.rootAvailable) {
            Context context = this.context;
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo("ccc71.at.system", 0);
                if (pi != null) {
                    if (pi.versionCode < 12) {
                        String dest = context.getApplicationInfo().dataDir + "/ATSystem.apk";
                        String source = "ATSystem.mp3";

                        // The copied asset is made readable and writable by all before pm install
                        // -r replaces the installed package while keeping its data.
                        if (AppHelper.installBinary(context, source, dest)) {
                            lib3c_root.chmod("666", dest, true, false);
                            lib3c_root.runCommand("pm install -r " + dest, true);
                        }

                        // Android 8.0 add privapp permissions if needed
                        if (Build.VERSION.SDK_INT >= 26) {
                            dest = context.getApplicationInfo().dataDir + "/priv.xml";
                            source = "priv.xml";
                            if (AppHelper.installBinary(context, source, dest)) {
                                // The target is the first of two alternate roots that exists; when
                                // neither exists, it is the system permissions directory.
                                String target;

                                // see where we have to copy the permissions file
                                if (lib3c_root.exists("/sbin/.magisk/img"))
                                    target = "/sbin/.magisk/img/3c/system/etc/permissions/privapp-permissions-3c.xml";
                                else if (lib3c_root.exists("/magisk"))
                                    target = "/magisk/3c/system/etc/permissions/privapp-permissions-3c.xml";
                                else
                                    target = "/system/etc/permissions/privapp-permissions-3c.xml";

                                // setup target file
                                lib3c_root.remount(target, true);
                                // The target's mount was made writable just above; after the
                                // parent directories are created and the file is copied, it gets
                                // mode 644 and remount false restores the mount.
                                lib3c_root.createParentDirs(target, true);
                                lib3c_root.copy(dest, target);
                                lib3c_root.chmod("644", target, true, false);
                                lib3c_root.remount(target, false);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Also reached when getPackageInfo throws because the package is absent; binding
                // is still attempted below.
                Log.e("3c.helper", "Helper service not installed???");
            }
        }

        // A bindService call that throws counts as not bound, so no wait follows.
        boolean bound = false;
        try {
            bound =
                    context.getApplicationContext().bindService(i, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
        // The wait ends on onHelperBound's notify or after 1000 ms; if it times out, service stays
        // null and the caller continues without it.
        if (bound) {
            // wait for the thread to be notified -- that onServiceConnected() has been called
            try {
                synchronized (this) {
                    // And wait for it...
                    wait(1000L);
                }
            } catch (InterruptedException e) {
                Log.e("3c.helper", "Failed to receive helper service", e);
            }
        }
    }
    
    /**
     * Binds the firewall service class directly; if setting the class fails, the intent names the
     * class under the package given by LogTags.tag. It waits, as bindHelper does, only when
     * bindServiceSafe reports success.
     */
    private void bindFirewall() {
        Intent firewall_intent = new Intent("help");
        try {
            firewall_intent.setClass(context, lib3c_firewall_service.class);
        }
        catch (Exception cnfe) {
            firewall_intent.setClassName(LogTags.tag,"lib3c.service.firewall.lib3c_firewall_service");
        }
        
        if (AppHelper.bindServiceSafe(context, firewall_intent, this)) {
            // wait for the thread to be notified -- that onServiceConnected() has been called
            try {
                synchronized (this) {
                    // And wait for it...
                    wait(1000L);
                }
            } catch (InterruptedException e) {
                Log.e("3c.services", "Failed to receive firewall service", e);
            }
        }
    }

    /**
     * queryLocalInterface returns an object only when the service runs in this process. A null
     * result or a different type means a cross-process binder, which is wrapped in a RemoteService
     * that holds it. A null binder leaves service null, and the notify always wakes the thread
     * waiting in bindHelper.
     */
    private void onHelperBound(IBinder binder) {
        // check remote binder object as an interface
        IInterface remoteInterface;
        if (binder == null) remoteInterface = null;
        else {
            remoteInterface = binder.queryLocalInterface("ccc71.at.system.system_helper");
            if (remoteInterface == null || !(remoteInterface instanceof ServiceHandle)) {
                RemoteService service = new RemoteService();
                service.binder = binder;
                remoteInterface = service;
            }
        }
        
        service = remoteInterface;
        
        // wakeup thread
        synchronized(this) {
            notify();
        }
    }
    
    /**
     * Works like onHelperBound but with the firewall descriptor: it keeps a local
     * RemoteCallbackInterface, or else wraps the binder in a FirewallProxy.
     */
    private void onFirewallBound(IBinder binder) {
        // check remote binder object as an interface
        IInterface remoteInterface;
        if (binder == null) remoteInterface = null;
        else {
            remoteInterface = binder.queryLocalInterface("lib3c.services.firewall_interface");
            if (remoteInterface == null || !(remoteInterface instanceof RemoteCallbackInterface)) {
                FirewallProxy service = new FirewallProxy();
                service.binder = binder;
                remoteInterface = service;
            }
        }
        
        service = remoteInterface;
        
        // wakeup thread
        synchronized(this) {
            notify();
        }
    }

    /**
     * Clearing service makes the next runWithService reconnect; notify releases any thread still
     * waiting in connect.
     */
    private void onHelperUnbound() {
        service = null;
        synchronized(this) {
            notify();
        }
    }

    private void onFirewallUnbound() {
        Log.w("3c.services", "Disconnected from remote firewall service");
        service = null;
        synchronized(this) {
            notify();
        }
    }

    /**
     * Blocks the calling thread for up to one second per call; on the main thread, the wait would
     * run its full second before the connection callback could arrive.
     */
    public final void connect() {
        switch (mode) {
            case MODE_HELPER:
                bindHelper();
                break;
            case MODE_FIREWALL:
                bindFirewall();
                break;
            // Mode 2 and any other value bind the wifi service, with the same one-second wait.
            default: {
                Intent i = new Intent("help"); // ccc71.ws.wifi_service
                i.setClassName("ccc71.ws", "ccc71.ws.wifi_service");

                if (AppHelper.bindServiceSafe(context, i, this)) {
                    // wait for the thread to be notified -- that onServiceConnected() has been called
                    try {
                        synchronized (this) {
                            // And wait for it...
                            wait(1000L);
                        }
                    } catch (InterruptedException e) {
                        Log.e("3c.ws", "Failed to receive wifi service", e);
                    }
                }
            }
        }
    }

    /**
     * Same as disconnect.
     */
    public final void close() {
        disconnect();
    }

    /**
     * Unbinds only while service is non-null. Helper mode calls unbindService on the application
     * context, the same context it bound with, and logs failures; the other modes go through
     * unbindServiceSafe.
     */
    public final void disconnect() {
        switch (mode) {
            case MODE_HELPER:
                if (service != null) {
                    try {
                        context.getApplicationContext().unbindService(this);
                    } catch (Exception e) {
                        Log.e("3c.helper", "Failed unbinding from remote helper service", e);
                    }
                }
                break;
            case MODE_FIREWALL:
                if (service != null) AppHelper.unbindServiceSafe(context, this);
                break;
            default:
                if (service != null) AppHelper.unbindServiceSafe(context, this);
        }
    }

    /**
     * Runs r with the service, then unbinds. With no service on the main thread, the work goes to
     * a ServiceTask built with this connector and r, and this method returns without calling r; on
     * other threads, connect blocks first. If the bind timed out, r receives null. Any exception,
     * including a failed cast to ServiceHandle, is printed and still ends in disconnect.
     */
    public final void runWithService(final ResultCallback2 r) {
        try {
            if (service == null) {
                if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
                    // in main thread, we need to wait, but do it async instead
                    new ServiceTask(0, this, r);
                    return;
                } else connect();
            }

            r.onResult((ServiceHandle) service);
            disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            disconnect();
        }
    }

    /**
     * Dispatches by mode. Mode 2 and other values check the wifi descriptor, keep a local
     * WifiServiceHandle or wrap the remote binder in a RemoteBinderHolder, and then wake the
     * waiter.
     */
    @Override
    public final void onServiceConnected(ComponentName component, IBinder binder) {
        switch (mode) {
            case MODE_HELPER:
                onHelperBound(binder);
                break;
            case MODE_FIREWALL:
                onFirewallBound(binder);
                break;
            default: {
                // check remote binder object as an interface
                IInterface remoteInterface;
                if (binder == null) remoteInterface = null;
                else {
                    remoteInterface = binder.queryLocalInterface("lib3c.services.wifi_interface");
                    if (remoteInterface == null || !(remoteInterface instanceof WifiServiceHandle)) {
                        RemoteBinderHolder service = new RemoteBinderHolder();
                        service.binder = binder;
                        remoteInterface = service;
                    }
                }

                service = remoteInterface;

                // wakeup thread
                synchronized (this) {
                    notify();
                }
            }
        }
    }

    /**
     * Clears service in every mode and wakes any waiter; firewall mode also logs a warning.
     */
    @Override
    public final void onServiceDisconnected(ComponentName component) {
        switch (mode) {
            case MODE_HELPER:
                onHelperUnbound();
                break;
            case MODE_FIREWALL:
                onFirewallUnbound();
                break;
            default:
                service = null;
                synchronized (this) {
                    notify();
                }
        }
    }
}
