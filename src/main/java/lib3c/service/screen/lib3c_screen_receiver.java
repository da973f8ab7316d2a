package lib3c.service.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import app.core.ScreenActionTask;
import app.core.ScreenListener;
import app.core.UiHelper;

import java.util.ArrayList;

/**
 * Shares one screen on/off receiver among all registered listeners; the system receiver is
 * registered only while at least one listener exists.
 */
public class lib3c_screen_receiver extends BroadcastReceiver
{
    public static boolean screenOn = true;
    public static lib3c_screen_receiver receiver = null;
    /**
     * Raw list of ScreenListener objects; register skips duplicates so one remove is enough to
     * drop a listener.
     */
    public static final ArrayList listeners = new ArrayList();
    
    public static void register(Context context, ScreenListener listener)
    {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        
        if (receiver == null) {
            IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

            // The application context is used so the registration outlives the caller's activity
            // or service.
            Context appContext = context.getApplicationContext();
            receiver = new lib3c_screen_receiver();
            // Seeds screenOn before any broadcast arrives, since registering does not deliver the
            // current state.
            screenOn = UiHelper.isScreenActive(appContext);
            try {
                appContext.registerReceiver(receiver, screenOnFilter);
                appContext.registerReceiver(receiver, screenOffFilter);
            }
            catch (Exception e) {
                Log.e("3c.screen", "Failed to register lib3c_screen_receiver (screen " + screenOn + ")", e);
            }
            // Logged even when registration failed above; receiver stays non-null in that case so
            // a retry will not register again.
            Log.w("3c.screen", "Registered lib3c_screen_receiver (screen " + screenOn + ")");
        }
    }

    public static void unregister(Context context, ScreenListener listener)
    {
        listeners.remove(listener);

        // The receiver is unregistered only after the last listener leaves; receiver is kept if
        // unregistering throws.
        if (listeners.size() == 0 && receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
                Log.w("3c.screen", "UNregistered lib3c_screen_receiver");
            }
            catch (Throwable e) {
                Log.e("3c.screen", "Could not unregister lib3c_screen_receiver");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            screenOn = false;
            // Action 0 means screen off and 1 means screen on.
            ScreenActionTask screenActionTask = new ScreenActionTask(context, 0);
            screenActionTask.execute();
        }
        else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            screenOn = true;
            ScreenActionTask screenActionTask = new ScreenActionTask(context, 1);
            screenActionTask.execute();
        }
    }
}
