package app.core;

import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import lib3c.profiles.lib3c_profile_service;

/**
 * Handles one profile command of lib3c_profile_service: switches to the profile named by the
 * intent extras, then releases the start wake lock and stops the service.
 */
public final class ProfileTask extends BackgroundTask4 {
    public final lib3c_profile_service service;
    public final PowerManager.WakeLock wakeLock;

    public ProfileTask(lib3c_profile_service service, PowerManager.WakeLock wakeLock) {
        this.service = service;
        this.wakeLock = wakeLock;
    }

    @Override
    public Object doInBackground(Object[] params) {
        Intent intent = (Intent) params[0];
        long id = intent.getLongExtra("ccc71.at.profile.id", -1L);
        if (id == -1L) return null;
        // At boot the stored profile is applied; "profile.reset" tells it comes after an off state
        return lib3c_profile_service.switchProfile(service, id,
                intent.getBooleanExtra("profile.boot", false),
                intent.getBooleanExtra("profile.reset", false));
    }

    @Override
    public void onPostExecute(Object result) {
        Log.d("3c.profiles", "Profile switched to " + result);
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        service.stopSelf();
    }
}
