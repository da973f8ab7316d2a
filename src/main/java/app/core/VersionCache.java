/*
 * Reads this app's own versionCode from the PackageManager once and keeps it, with -1 marking that
 * no value has been read yet.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

public final class VersionCache {
    public static final ConsumeParams log = new ConsumeParams("PackageStateCache", 9);
    public final Context context;
    public int versionCode = -1;

    public VersionCache(Context context2) {
        this.context = context2;
    }

    /**
     * If the lookup fails, the error is logged and -1 is returned. Because the sentinel stays in
     * place, the next call tries the lookup again. The method is synchronized, so concurrent first
     * callers do not race on the field.
     */
    public final synchronized int getVersionCode() {
        try {
            if (this.versionCode == -1) {
                this.versionCode = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            log.error("The current version of the app could not be retrieved");
        }
        return this.versionCode;
    }
}
