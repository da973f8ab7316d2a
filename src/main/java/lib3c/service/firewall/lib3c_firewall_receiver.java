/*
 * Forwards every broadcast it receives to lib3c_firewall_service after loading the native helper.
 * The original intent is wrapped as the "intent" extra, which the service reads back to decide
 * what to do.
 */
package lib3c.service.firewall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppHelper;

import lib3c.lib3c_root;

public class lib3c_firewall_receiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        lib3c_root.ensureLoadedFromReceiver(context);

        intent.getAction();

        // Hand the received intent over to the firewall service
        AppHelper.startServiceSafe(context, new Intent(context.getApplicationContext(), lib3c_firewall_service.class).putExtra("intent", intent));
    }
}
