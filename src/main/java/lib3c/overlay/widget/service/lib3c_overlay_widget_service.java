/*
 * Runs the floating overlay widget and its optional ongoing notification as a permanent service.
 * startService checks two preferences independently. The enable flag either starts a WorkTask or
 * tears down the screen listener, the refresh timer and the overlay view. The notification flag
 * either puts the service in the foreground with a notification that opens tweak_overlay_widget
 * with a toggle action, or removes one posted earlier. Screen-off cancels the Timer, and screen-on
 * reinstalls it only when an overlay view exists. The public fields hold the views, timer,
 * preference values and cell data that updateCell and the tasks given this service read.
 */
package lib3c.overlay.widget.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import app.core.AppHelper;
import app.core.DrawableUtils;
import app.core.NotificationChannels;
import app.core.RefreshTask;
import app.core.ScreenListener;
import app.core.WorkTask;

import ccc71.nm.R;

import java.util.Timer;

import lib3c.overlay.widget.activities.tweak_overlay_widget;
import lib3c.service.screen.lib3c_screen_receiver;
import lib3c.services.permanent_service;
import lib3c.ui.widgets.lib3c_bordered_image;
import lib3c.ui.widgets.lib3c_bordered_text;
import lib3c.widgets.data.lib3c_data_empty;
import lib3c.widgets.data.lib3c_widget_data;
import lib3c.widgets.sources.lib3c_data_sources;

public class lib3c_overlay_widget_service extends permanent_service implements ScreenListener {
    // Overlay service
    public final lib3c_data_sources dataSources = new lib3c_data_sources();

    // Widget UI
    public LinearLayout widgetView;
    public LinearLayout secondRowView;
    public LinearLayout thirdRowView;

    /**
     * -1 means no notification is posted. It becomes 983 when startForeground is attempted and is
     * reset after the notification is cancelled.
     */
    public int notificationId = -1;

    // periodic task
    public long refreshSeconds;
    /**
     * null while no refresh is scheduled. startTimer creates a timer only when this is null, so at
     * most one is active.
     */
    public Timer refreshTimer;

    // current preference values
    public int itemSpacing, lineSpacing, horizontalPosition, verticalPosition;
    public int textColor, outlineColor;
    public int textSize;
    public boolean fullscreen;

    public lib3c_widget_data topCenterData, topRightData, topLeftData;
    public lib3c_widget_data line2LeftData, line2CenterData, line2RightData;
    public lib3c_widget_data line3LeftData;
    public lib3c_widget_data line3CenterData;
    public lib3c_widget_data line3RightData;
    public lib3c_widget_data bottomLeftData, bottomCenterData, bottomRightData;
    /**
     * alignTop starts as true; the other flags start as false.
     */
    public boolean topVisible, showIcons, dualRow, bottomVisible, alignTop = true;

    public boolean line2Visible;

    public boolean line3Visible;

    @Override
    public final Class getReceiverClass() {
        return lib3c_overlay_widget_receiver.class;
    }

    @Override
    public final void startService() {
        // The enable flag and the notification flag below are checked independently, so the
        // notification can exist without the overlay.
        if (AppHelper.getPreferences().getBoolean(getString(R.string.PREFSKEY_OVERLAY_WIDGET_ENABLE), false)) {
            new WorkTask(this, 2).execute();
        } else {
            // stop receiving screen on/off
            lib3c_screen_receiver.unregister(this, this);

            // cancel updater
            stopTimer();

            // remove old widget
            removeWidgetView();
        }

        if (AppHelper.getPreferences().getBoolean(getString(R.string.PREFSKEY_OVERLAY_WIDGET_NOTIF), false)) {
            int color = AppHelper.getUsageColor();

            Bitmap bmp = null;
            // The large icon follows the theme. If the drawable is not a BitmapDrawable, bmp stays
            // null and no large icon is set.
            if (AppHelper.isLightTheme()) {
                Drawable drawable = DrawableUtils.getDrawableSafe(this, R.drawable.av_drag_vertical_light);
                if (drawable instanceof BitmapDrawable)
                    bmp = ((BitmapDrawable) drawable).getBitmap();
            } else {
                Drawable drawable = DrawableUtils.getDrawableSafe(this, R.drawable.av_drag_vertical);
                if (drawable instanceof BitmapDrawable)
                    bmp = ((BitmapDrawable) drawable).getBitmap();
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setShowWhen(false)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setSmallIcon(R.drawable.av_drag_vertical)
                    .setLargeIcon(bmp)
                    .setColor(color)
                    .setContentIntent(PendingIntent.getActivity(this, 1,
                            new Intent(this, tweak_overlay_widget.class).setAction("lib3c.overlay.toggle"),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .setContentTitle(getString(R.string.prefs_overlay_widget_toggle));

            // From API 26 on, a notification must name an existing channel, so the channel is
            // created before build.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (mNotificationManager != null)
                    NotificationChannels.createChannel(this, mNotificationManager, "general");
                if (notificationBuilder != null) {
                    notificationBuilder.setChannelId("general");
                    notificationBuilder.setGroup("general");
                }
            }

            Notification notification = notificationBuilder.build();

            // Detaching first leaves any earlier notification in place instead of removing it,
            // before startForeground reattaches one with the same id.
            if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.N)) {
                ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH);
            }

            try {
                // API 34 requires a foreground service type to be declared at startForeground.
                // Exceptions are swallowed, and notificationId is assigned before the call, so it
                // reads 983 even when the call throws.
                if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
                    notificationId = 983;
                    startForeground(notificationId, notification,
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                }
                else {
                    notificationId = 983;
                    startForeground(notificationId, notification);
                }
            } catch (Exception ignored) {
            }

        } else if (notificationId != -1) {
            // Runs only after a notification was posted. Resetting to -1 makes repeated calls do
            // nothing.
            stopForeground(true);
            int id = notificationId;
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm != null)
                nm.cancel(id);
            notificationId = -1;
        }
    }

    /**
     * Performs the full teardown regardless of preference values: screen listener, timer, overlay
     * view and notification.
     */
    @Override
    public final void stopService() {
        // stop receiving screen on/off
        lib3c_screen_receiver.unregister(this, this);

        // cancel updater
        stopTimer();

        // remove old widget
        removeWidgetView();

        if (notificationId != -1) {
            stopForeground(true);
            int id = notificationId;
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm != null)
                nm.cancel(id);
            notificationId = -1;
        }
    }

    /**
     * Safe to call repeatedly. A cancelled Timer cannot be rescheduled, so clearing the field lets
     * startTimer build a new one.
     */
    public final void stopTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public final void backgroundScreenOn(Context context) {
    }

    @Override
    public final void backgroundScreenOff(Context context) {
    }

    @Override
    public final void postScreenOff(Context context) {
        // cancel updater
        stopTimer();
    }

    /**
     * The widgetView check keeps refreshes from starting while the overlay is disabled or removed.
     */
    @Override
    public final void postScreenOn(Context context) {
        if (widgetView != null) {
            // install new updater
            startTimer();
        }
    }

    /**
     * removeView throws if the view is not attached. That is ignored, and widgetView is cleared
     * either way.
     */
    public final void removeWidgetView() {
        if (widgetView != null) {
            // tell view manager to remove widget view
            WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            try {
                mWindowManager.removeView(widgetView);
            } catch (Exception ignored) {
            }

            widgetView = null;
        }
    }

    /**
     * The first RefreshTask runs immediately, then every 1000 × refreshSeconds ms (2 gives 2000
     * ms), on the Timer's own thread. Timer.schedule rejects a period of zero or less.
     */
    public final void startTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new RefreshTask(this), 0, 1000 * refreshSeconds);
        }
    }

    // Updates one text/icon cell: altImages keeps the space of hidden views,
    // last drops the bottom margin and end drops the right margin
    public final void updateCell(int idTv, int idIv, lib3c_widget_data data, boolean second, boolean altImages, boolean last, boolean end) {
        // The icon is forced visible only for second-row cells in fullscreen mode. With data
        // present: second true and fullscreen true gives VISIBLE; otherwise altImages true gives
        // INVISIBLE, and false gives GONE.
        boolean altImage = second & fullscreen;
        int visibleIcon;
        // Requires widgetView to be non-null and to contain both ids.
        lib3c_bordered_text tv = widgetView.findViewById(idTv);
        lib3c_bordered_image iv = widgetView.findViewById(idIv);

        // Empty cells are recognised by the lib3c_data_empty type and have their text cleared.
        boolean nul = data instanceof lib3c_data_empty;

        if (nul) {
            tv.setVisibility(altImages ? View.INVISIBLE : View.GONE);
            tv.setText("");
            // The size is still set on an empty cell, so an INVISIBLE placeholder keeps the same
            // height as filled cells.
            tv.setTextSize(textSize);
            visibleIcon = altImages ? View.INVISIBLE : View.GONE;
            iv.setVisibility(visibleIcon);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(data.getDataString());
            tv.setTextColor(textColor);
            // The outline is applied only when non-zero; otherwise the view keeps the outline it
            // already has.
            if (outlineColor != 0)
                tv.setOutlineColor(outlineColor);
            tv.setTextSize(textSize);
            visibleIcon = altImage ? View.VISIBLE : (altImages ? View.INVISIBLE : View.GONE);
            iv.setVisibility(visibleIcon);
            iv.setImageResource(data.getIconMaterial(false));
            iv.setTintColor(textColor);
        }

        LinearLayout.LayoutParams ivLayoutParams = (LinearLayout.LayoutParams) (iv.getLayoutParams());
        LinearLayout.LayoutParams tvLayoutParams = (LinearLayout.LayoutParams) (tv.getLayoutParams());

        // The icon is a square of 3 × textSize px (textSize 12 gives 36). Empty cells get width 0,
        // so even an INVISIBLE icon takes no horizontal room.
        ivLayoutParams.width = ivLayoutParams.height = 3 * textSize;
        if (nul) {
            ivLayoutParams.width = 0;
        }
        // Line spacing goes under every row except the last.
        if (!last) {
            tvLayoutParams.bottomMargin = lineSpacing;
        } else {
            tvLayoutParams.bottomMargin = 0;
        }
        // For a non-end cell showing icons or placeholders, the item spacing goes on the icon;
        // otherwise it goes on the text. Example: non-empty, altImage and altImages false, end
        // false gives a text right margin of itemSpacing. End cells get no right margin.
        if (!end) {
            if (altImage || altImages) {
                if (nul) {
                    ivLayoutParams.rightMargin = 0;
                } else {
                    ivLayoutParams.rightMargin = itemSpacing;
                }
                tvLayoutParams.rightMargin = 0;
            } else {
                ivLayoutParams.rightMargin = 0;
                if (nul) {
                    tvLayoutParams.rightMargin = 0;
                } else {
                    tvLayoutParams.rightMargin = itemSpacing;
                }
            }
        } else {
            ivLayoutParams.rightMargin = 0;
            tvLayoutParams.rightMargin = 0;
        }
    }
}
