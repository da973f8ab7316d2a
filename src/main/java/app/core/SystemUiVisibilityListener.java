package app.core;

import android.view.View;

import lib3c.overlay.widget.service.lib3c_overlay_widget_service;

/**
 * Used when the overlay is not shown over fullscreen apps: while the system bars are hidden the
 * overlay is hidden and its refreshes stop; they come back with the system bars.
 */
public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final lib3c_overlay_widget_service service;

    public SystemUiVisibilityListener(lib3c_overlay_widget_service service) {
        this.service = service;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if (service.widgetView == null)
            return;
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
            service.stopTimer();
            service.widgetView.setVisibility(View.INVISIBLE);
        } else {
            service.widgetView.setVisibility(View.VISIBLE);
            service.startTimer();
        }
    }
}
