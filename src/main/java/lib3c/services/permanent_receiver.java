package lib3c.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.core.AppHelper;

import lib3c.lib3c_root;

/**
 * Boot-time receiver paired with a permanent_service; it enables or disables its own manifest
 * component depending on whether the service is needed.
 */
abstract public class permanent_receiver extends BroadcastReceiver {
    public void disable(Context context) {
        // Disable this component, we don't need it for now
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, getClass()),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

    }

    public void enable(Context context) {
        // Make sure we're enabled, when needed
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, getClass()),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * is this receiver required
     *
     * @param context the context
     * @return True if required
     */
    abstract public boolean isRequired(Context context);

    /**
     * Get the class of the related service (extending permanent_service)
     *
     * @return a class extending permanent_service
     */
    abstract public Class getServiceClass();

    /**
     * Update the service and receiver states based on settings
     *
     * @param context the context
     */
    public void updateState(Context context) {
        // Service start comes before enabling the receiver, and service stop before disabling it,
        // so both always move to the same state.
        if (isRequired(context)) {
            // If required, then make sure the service is up and running and we are enabled
            AppHelper.startServiceSafe(context, new Intent(context, getServiceClass()));
            enable(context);
        }
        else {
            // If not required, disable the permanent_service and receiver
            context.stopService(new Intent(context, getServiceClass()));
            disable(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Root helper is initialized before isRequired, which subclasses may base on root state.
        lib3c_root.init(context);
        String action = null;
        // A null intent gives a null action and matches neither branch.
        if (intent != null) action = intent.getAction();
        // On boot or app update an unneeded receiver disables itself so it is not woken again; the
        // service is not stopped here.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) ||
                Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            // Restart service if required (depending on options)
            if (isRequired(context))
                AppHelper.startServiceSafe(context, new Intent(context, getServiceClass()));
            else
                disable(context);
        }
    }

}
