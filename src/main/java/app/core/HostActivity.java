package app.core;

import android.content.Context;

/**
 * An activity that runs the app's start-up steps (background init, ads, permission results):
 * the activity bases and the settings screen.
 */
public interface HostActivity {
    boolean isFinishing();

    Context getApplicationContext();

    void finishInit();

    void finishAdsInit();

    void setPermissionCallback(PermissionCallback callback);
}
