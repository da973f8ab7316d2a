/*
 * Tells the permanent-receiver base class that the overlay widget service is required while either
 * the overlay-enable or the notification preference is true (both default to false), and names
 * that service class.
 */
package lib3c.overlay.widget.service;

import android.content.Context;

import app.core.AppHelper;

import ccc71.nm.R;

import lib3c.services.permanent_receiver;

public class lib3c_overlay_widget_receiver extends permanent_receiver {
    @Override
    public final boolean isRequired(Context context) {
        return AppHelper.getPreferences().getBoolean(context.getString(R.string.PREFSKEY_OVERLAY_WIDGET_ENABLE),
            false)
            || AppHelper.getPreferences().getBoolean(context.getString(R.string.PREFSKEY_OVERLAY_WIDGET_NOTIF),
            false);
    }

    @Override
    public final Class getServiceClass() {
        return lib3c_overlay_widget_service.class;
    }
}
