/*
 * Background thread that turns Wi-Fi or mobile data on or off, depending on mode.
 */
package app.core;

import android.content.Context;
import android.util.Log;

public final class NetworkToggleTask extends BackgroundThread {
    public final int mode;
    public final Context context;
    public final boolean enable;

    public NetworkToggleTask(Context context, boolean enable, int mode) {
        this.mode = mode;
        this.context = context;
        this.enable = enable;
        start();
    }

    @Override
    public final void runThread() {
        // mode 0 switches Wi-Fi, any other mode updates mobile data
        switch (mode) {
            case 0:
                // The Wi-Fi path does not check context for null, unlike the mobile-data path.
                CommonUtils.setWifiState(context, enable);
                return;
            default:
                if (context != null) {
                    try {
                        CommonUtils.isMobileDataEnabled(context);
                        // Mobile data is changed by passing a ConsentInfoListener carrying the
                        // enable flag to a SettingsConnector; any exception is logged rather than
                        // thrown, so the thread ends normally.
                        SettingsConnector helper = new SettingsConnector(context, 0);
                        helper.runWithService(new ConsentFormHelper(enable, null, context));
                    } catch (Exception e) {
                        Log.e("app.networks", "Failed to update mobile data connection", e);
                    }
                }
                return;
        }
    }
}
