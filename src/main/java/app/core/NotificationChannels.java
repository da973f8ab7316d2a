package app.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Creates the app's notification channels on demand (Android 8 and later); "hidden" gets the
 * lowest importance, the others stay silent.
 */
public final class NotificationChannels {
    public static void createChannel(Context context, NotificationManager manager, String id) {
        if (Build.VERSION.SDK_INT < 26 || manager.getNotificationChannel(id) != null)
            return;
        int importance = "hidden".equals(id) ? NotificationManager.IMPORTANCE_MIN : NotificationManager.IMPORTANCE_LOW;
        manager.createNotificationChannel(new NotificationChannel(id, id, importance));
    }
}
