/*
 * Checks whether the Google Play services package is present on the device. It first looks through
 * all package installer sessions and returns true as soon as one targets that package, so an
 * install in progress counts. If no session matches, it asks PackageManager for the package's
 * ApplicationInfo using flag 8192 and returns whether that package is enabled.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PlayServicesChecker2 {
    public static final AtomicBoolean sessionChecked = new AtomicBoolean();
    public static final AtomicBoolean playServicesChecked = new AtomicBoolean();

    public static boolean isPlayServicesInstalled(final Context context) {
        List<PackageInstaller.SessionInfo> sessions;
        try {
            PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
            sessions = packageInstaller.getAllSessions();
        } catch (Exception ignored) {
            // If the session list cannot be read, the method returns false right away and never
            // reaches the PackageManager check.
            return false;
        }
        for (PackageInstaller.SessionInfo session : sessions) {
            String packageName = session.getAppPackageName();
            if ("com.google.android.gms".equals(packageName)) {
                return true;
            }
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo("com.google.android.gms", 8192);
            return appInfo.enabled;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }
}
