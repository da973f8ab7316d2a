package app.core;

import java.util.TimerTask;

import lib3c.overlay.widget.service.lib3c_overlay_widget_service;

/**
 * Timer tick of the overlay widget: each run updates the data sources in the background and then
 * the overlay views (BackgroundTask3 mode 7).
 */
public final class RefreshTask extends TimerTask {
    public final lib3c_overlay_widget_service service;

    public RefreshTask(lib3c_overlay_widget_service service) {
        this.service = service;
    }

    @Override
    public void run() {
        new BackgroundTask3(this, 7).execute(new Void[0]);
    }
}
