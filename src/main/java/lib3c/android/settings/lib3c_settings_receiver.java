/*
 * Maps shortcut action strings to system settings screens. Each recognised action starts one
 * screen as a new task, and if starting it throws, a short text_not_available toast is shown.
 * Unrecognised or null actions do nothing.
 */
package lib3c.android.settings;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import ccc71.nm.R;

/**
 * A base class for shortcut key actions that carries out those actions
 */
public class lib3c_settings_receiver extends BroadcastReceiver {
    @Override
	public final void onReceive(Context context, Intent intent) {
        // Calling equals on each literal lets a null action fall through all branches without an
        // exception.
        String action = intent.getAction(); 

        if ("ccc71.at.batt.usage".equals(action)) {
            try {
                Intent intentBatt =  new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                // A receiver context has no activity task of its own, so every launch here sets
                // FLAG_ACTIVITY_NEW_TASK.
                intentBatt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentBatt);
            } catch (Exception ignore) {
                Toast.makeText(context, R.string.text_not_available, Toast.LENGTH_SHORT) .show();
            }
        }
        else if ("ccc71.at.batt.saver".equals(action)) {
            try {
                // The battery saver settings action exists only from API 22. On older platforms no
                // activity handles it, and the resulting exception leads to the toast.
                Intent intentBattSaver = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                intentBattSaver.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentBattSaver);
            } catch (Exception ignore) {
                Toast.makeText(context, R.string.text_not_available, Toast.LENGTH_SHORT) .show();
            }
        }
        else if ("ccc71.at.mobile.net".equals(action)) {
            try {
                Intent intentDataOpt = new Intent("android.settings.SETTINGS");
                // Names a specific activity in the system Settings package. If a device lacks that
                // activity, startActivity throws and the toast is shown.
                intentDataOpt.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
                intentDataOpt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentDataOpt);
            } catch (Exception ignore) {
                Toast.makeText(context, R.string.text_not_available, Toast.LENGTH_SHORT) .show();
            }
        }
        else if ("ccc71.at.data.optim".equals(action)) {
            try {
                Intent intentDataOpt = new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
                intentDataOpt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentDataOpt);
            } catch (Exception ignore) {
                Toast.makeText(context, R.string.text_not_available, Toast.LENGTH_SHORT) .show();
            }
        }
        else if ("ccc71.at.tether".equals(action)) {
        	  try {
                  // Opens the tethering screen as a launcher-style MAIN intent with an explicit
                  // Settings component. It fails the same way as above when the component is
                  // absent.
                  Intent openWirlessSettings = new Intent(Intent.ACTION_MAIN,null);
                  openWirlessSettings.setComponent(new ComponentName("com.android.settings" ,"com.android.settings.Settings$TetherSettingsActivity") );
                  openWirlessSettings.addCategory(Intent. CATEGORY_LAUNCHER);
                  openWirlessSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  context.startActivity(openWirlessSettings);
            } catch (Exception ignore) {
            	Toast.makeText(context, R.string.text_not_available, Toast.LENGTH_SHORT) .show();
            }
        }
        else if ("ccc71.at.cpu.optim".equals(action)) {
            try {
                // The battery optimisation settings action exists only from API 23. Older
                // platforms fall back to the toast.
                Intent intentDataOpt = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                intentDataOpt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentDataOpt);
            } catch (Exception ignore) {
                Toast.makeText(context, R.string.text_not_available, Toast.LENGTH_SHORT) .show();
            }
        }
    }

}
