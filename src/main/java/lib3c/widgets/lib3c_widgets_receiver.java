package lib3c.widgets;

import android.content.Context;

import lib3c.services.permanent_receiver;

/**
 * Keeps the widgets service running while home-screen widgets exist.
 */
public class lib3c_widgets_receiver extends permanent_receiver {
    @Override
    public boolean isRequired(Context context) {
        return lib3c_widget_base.has_widgets(context);
    }

    @Override
    public Class getServiceClass() {
        return lib3c_widgets_service.class;
    }
}
