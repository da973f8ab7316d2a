/*
 * Started by the receiver with the original broadcast in the "intent" extra. It skips
 * package-replacing broadcasts and creates a FirewallTask for all others, and binding clients get
 * a FirewallBinder. Static helpers keep the firewallBoot preference as a decimal string and switch
 * the receiver component according to whether saved firewall rules exist.
 */
package lib3c.service.firewall;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import app.core.AppHelper;
import app.core.Firewall;
import app.core.FirewallBinder;
import app.core.FirewallTask;
import app.core.PreferenceEditor;

import java.util.ArrayList;

import lib3c.lib3c_root;

public class lib3c_firewall_service extends Service
{
    public final static ArrayList requests = new ArrayList();

    @Override
    public final IBinder onBind(Intent intent)
    {
        return new FirewallBinder(this);
    }

    public static int getFirewallBoot() {
        // Defaults to "0" when the preference is unset. A stored value that is not a number makes
        // parseInt throw NumberFormatException.
        String val = AppHelper.getPreferences().readString("firewallBoot", "0", false);
        return Integer.parseInt(val);
    }

    public static void setFirewallBoot(int val) {
        PreferenceEditor editor = AppHelper.newEditor();
        editor.putCached("firewallBoot", String.valueOf(val));
        AppHelper.commitEditor(editor);
    }

    /**
     * Loads the saved rules and returns whether any exist. With no rules, the receiver component
     * is always disabled, so it stops receiving broadcasts.
     */
    public static boolean updateReceiverEnabled(Context context, boolean enable) {
        Firewall firewall = new Firewall(context);
        firewall.loadConfig();
        boolean retval = firewall.hasRules();

        if (retval) {
            if (!enable) {
                ComponentName name = new ComponentName(context, lib3c_firewall_receiver.class);
                context.getPackageManager().setComponentEnabledSetting(name,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }
        }
        else {
            ComponentName name = new ComponentName(context, lib3c_firewall_receiver.class);
            context.getPackageManager().setComponentEnabledSetting(name,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
        return retval;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
        // Get lib3c no matter what
        lib3c_root.ensureLoaded(this);

        if (intent != null) {
            Context context = getApplicationContext();
            Intent ri = intent.getParcelableExtra("intent");
            boolean replacing = ri.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            // EXTRA_REPLACING marks package broadcasts that are part of an upgrade, so these are
            // skipped.
            if (replacing) {
                // Do nothing, it's an upgrade
                stopSelf();
            }
            else {
                new FirewallTask(this, context, ri);
            }
            // Sticky even after stopSelf, so a restart arrives with a null intent and takes the
            // else branch.
            return START_STICKY;
        }
        else {
            stopSelf();
            return START_NOT_STICKY;
        }
    }

}
