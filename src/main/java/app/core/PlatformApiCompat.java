/*
 * Static wrappers around Android platform calls for notification manager lookup, audio track
 * building and routing, runtime permission requests and cleartext policy checks.
 */
package app.core;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioTrack;
import android.security.NetworkSecurityPolicy;

public abstract class PlatformApiCompat {
    public static Object getNotificationManager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }


    public static AudioTrack.Builder newAudioTrackBuilder() {
        return new AudioTrack.Builder();
    }

    // Intentionally empty.
    public static void noop() {
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        // Request code 12345 identifies this request in the activity's permission result callback.
        activity.requestPermissions(permissions, 12345);
    }

    public static void setPreferredDevice(AudioTrack audioTrack, AudioDeviceInfo audioDeviceInfo) {
        audioTrack.setPreferredDevice(audioDeviceInfo);
    }

    public static AudioTrack.Builder withTransferMode(AudioTrack.Builder builder) {
        return builder.setTransferMode(1);
    }

    public static void checkCleartextPolicy(NetworkSecurityPolicy networkSecurityPolicy) {
        // The boolean result is discarded; only the call itself is made.
        networkSecurityPolicy.isCleartextTrafficPermitted();
    }
}
