/*
 * Static helpers that each make one call on an Android platform object. They build notification
 * channels and builders with fixed channel ids, turn off vibration, set job storage and battery
 * requirements, pin a shortcut and set a menu tooltip. No checks are added, so callers get the
 * platform behavior directly.
 */
package app.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.telephony.TelephonyManager;
import android.view.MenuItem;

public abstract class ShortcutPinner {
    public static NotificationChannel createProgressChannel(String name) {
        // The fixed id progress is the same one getProgressChannel looks up; the importance value
        // is 3.
        return new NotificationChannel("progress", name, 3);
    }

    public static void clearVibrationPattern(NotificationChannel channel) {
        channel.setVibrationPattern(null);
    }

    public static void setStorageNotLowRequirement(JobInfo.Builder builder, boolean requires) {
        builder.setRequiresStorageNotLow(requires);
    }

    public static Notification.Builder createNotificationBuilder(Context context) {
        // Uses the same fixed id that createAssetPacksChannel creates a channel for.
        return new Notification.Builder(context, "playcore-assetpacks-service-notification-channel");
    }

    public static NotificationChannel getProgressChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("progress");
    }

    public static NotificationChannel createAssetPacksChannel(String name) {
        // Importance value 2, lower than the 3 used by createProgressChannel and createChannel.
        return new NotificationChannel("playcore-assetpacks-service-notification-channel", name, 2);
    }

    public static NotificationChannel createChannel(String id, CharSequence name) {
        return new NotificationChannel(id, name, 3);
    }

    public static void noOp() {
    }

    public static void setChannelId(Notification.Builder builder, String channelId) {
        builder.setChannelId(channelId);
    }

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void setBatteryNotLowRequirement(JobInfo.Builder builder, boolean requires) {
        builder.setRequiresBatteryNotLow(requires);
    }

    public static void requestPinShortcut(ShortcutManager shortcutManager, ShortcutInfo shortcutInfo) {
        // Passes no callback, so the caller gets no notice when the pin request completes.
        shortcutManager.requestPinShortcut(shortcutInfo, null);
    }

    public static void requestImei(TelephonyManager telephonyManager) {
        telephonyManager.getImei();
    }

    public static void setTooltip(MenuItem menuItem, String tooltip) {
        menuItem.setTooltipText(tooltip);
    }
}
