package lib3c.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.core.PackEntry;
import app.core.WifiOffDbHelper;
import app.core.BootListener;
import app.core.AppHelper;
import app.core.PreferenceEditor;
import app.core.Firewall;
import app.core.CommonUtils;

import lib3c.profiles.lib3c_profile_service;
import lib3c.service.firewall.lib3c_firewall_service;
import lib3c.widgets.lib3c_widget_base;

/**
 * Boot hooks; only the background step does work.
 */
public class lib3c_boot implements BootListener
{
    @Override
    public void preBoot(Context context)
    {
        // Nothing to be done here
    }

    @Override
    public void backgroundBoot(Context context)
    {
        // Mode 1 means the firewall is active: rules are reapplied at boot and the service
        // refreshed.
        if (lib3c_firewall_service.getFirewallBoot() == 1) {
            Firewall firewall = new Firewall(context);
            firewall.loadConfig();
            firewall.apply();
            lib3c_firewall_service.updateReceiverEnabled(context, false);
        }

        // Start watch profile
        WifiOffDbHelper dbh = new WifiOffDbHelper(context, 1);
        PackEntry watch = dbh.getWatch();
        dbh.close();
        if (watch != null) {
            // The watch's lastRunTime is used as the profile id to launch.
            long ensureId = watch.lastRunTime;
            PreferenceEditor e = AppHelper.newEditor();
            // The stored watch profile id is reset to -1 before the service starts.
            e.putLong("prefskey.watch.profile.id", -1L);
            AppHelper.commitEditor(e);

            // -1 means no profile to start.
            if (ensureId != -1L) {
                Intent startCpuProfileIntent = new Intent();
                startCpuProfileIntent.setClass(context, lib3c_profile_service.class);
                startCpuProfileIntent.putExtra("ccc71.at.profile.id", ensureId);
                startCpuProfileIntent.putExtra("profile.boot", true);
                startCpuProfileIntent.putExtra("profile.reset", false);
                AppHelper.startServiceSafe(context, startCpuProfileIntent);
            }
        }
}

    @Override
    public void postBoot(Context context)
    {
        // Nothing to be done here
    }

    @Override
    public void shutdownCleanup(Context context)
    {
        // Nothing to be done here
    }

    /**
     * True when anything must run after boot, such as a notification shortcut, DNS settings on
     * Android 8+, the firewall, a scheduled watch, or refreshable widgets.
     */
    @Override
    public boolean isRequired(Context context)
    {
        if (context == null) return false;

        if (AppHelper.getNotificationShortcut(context) != -1) {
            return true;
        }
        if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.O)) {
            if (CommonUtils.getDnsSettings().enabled)
                return true;
        }

        // Do we have a firewall service?
        if (lib3c_firewall_service.getFirewallBoot() == 1) {
            return true;
        }

        // Load watch only if we're set for it
        WifiOffDbHelper dbh = new WifiOffDbHelper(context, 1);
        PackEntry watch = dbh.getWatch();
        dbh.close();
        if (watch != null) {
            // A watch counts only when it has a non-empty start or stop schedule.
            if ((watch.startSchedule != null && !watch.startSchedule.isEmpty()) ||
                    (watch.stopSchedule != null && !watch.stopSchedule.isEmpty())) {
                return true;
            }
        }

        return lib3c_widget_base.has_refreshable_widgets(context);
    }
}
