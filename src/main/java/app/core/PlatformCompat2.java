/*
 * Static wrappers around newer Android APIs. They read a color's alpha, look up or create a
 * notification channel under one fixed ID, enqueue job work items, and clip a rectangle out of a
 * canvas.
 */
package app.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

public abstract class PlatformCompat2 {
    public static float getAlpha(Color color) {
        // In an RGB color space the components are red, green, blue and alpha, so index 3 is
        // alpha.
        return color.getComponent(3);
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager manager) {
        // Returns null when no channel with this ID exists yet.
        return manager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createAvailabilityChannel(String name) {
        // Importance 4 is NotificationManager.IMPORTANCE_HIGH; the ID matches the one used for
        // lookup.
        return new NotificationChannel("com.google.android.gms.availability", name, 4);
    }

    public static void enqueueWork(JobScheduler scheduler, JobInfo info, JobWorkItem intent) {
        scheduler.enqueue(info, intent);
    }

    public static JobWorkItem createWorkItem(Intent intent) {
        return new JobWorkItem(intent);
    }

    public static void clipOutBounds(Canvas canvas, RectF bounds) {
        canvas.clipOutRect(bounds);
    }
}
