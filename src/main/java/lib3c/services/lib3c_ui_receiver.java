package lib3c.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.LicenseCheck;
import app.core.InitListener;

import java.lang.reflect.Field;
import java.util.HashMap;

import lib3c.ui.activities.lib3c_activity_control;

/**
 * Handles UI broadcasts; listeners keyed by action string get onResult(true) for a matching action.
 */
public class lib3c_ui_receiver extends BroadcastReceiver
{
    public static final HashMap actionListeners = new HashMap();

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if (intent == null) return;

        String action = intent.getAction();
        // For "recreate", proResult is cleared by reflection so the license check runs again,
        // then every activity is recreated. Failures are silently ignored.
        if ("recreate".equals(action)) {
            try {
                boolean initialized = LicenseCheck.initialized;
                Field key = LicenseCheck.class.getDeclaredField("proResult");
                key.setAccessible(true);
                key.set(null, null);

                lib3c_activity_control.class.getDeclaredMethod("recreateActivities").invoke(null);
            } catch (Exception i) {
                // Ignore
            }
        }
        InitListener listener = (InitListener) actionListeners.get(action);
        if (listener != null) {
            listener.onResult(true);
        }
    }
}
