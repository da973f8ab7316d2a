package core;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether purchases can be made on this device: the store app that handles them must be
 * installed.
 */
public final class LicenseAvailability {
    public static final String STORE_PACKAGE = "com.android.vending";

    public static boolean isAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
