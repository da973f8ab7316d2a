package lib3c.notifications;

import android.content.Context;

import app.core.DrawableUtils;

import lib3c.services.permanent_receiver;

/**
 * Keeps the notification icons service running while icon packs that it updates are mapped.
 */
public class lib3c_notification_receiver extends permanent_receiver {
    @Override
    public final boolean isRequired(Context context) {
        return DrawableUtils.hasCustomNotifIcons(context);
    }

    @Override
    public final Class getServiceClass() {
        return lib3c_notification_service.class;
    }
}
