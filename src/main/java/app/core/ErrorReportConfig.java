/*
 * Holds error-reporting settings built once from an Android context: the application context, an
 * app key, an empty sorted parameter map, and a user agent of the form package-versionName. apiKey
 * and sessionId start null and are left for callers to set.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.internal.ads.zzcaa;

import java.util.TreeMap;

public final class ErrorReportConfig {

    public final Context appContext;
    public final String appKey;
    public final String appUserAgent;
    public final TreeMap params;

    public String apiKey;
    public String sessionId;

    public ErrorReportConfig(Context context, String appKey) {
        this.appContext = context.getApplicationContext();
        this.appKey = appKey;
        this.params = new TreeMap();
        String packageName = context.getPackageName();

        String userAgent;
        try {
            userAgent = packageName + "-" + PackageInfoHelper.from(context).getPackageInfo(0, context.getPackageName()).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            zzcaa.zzh("Unable to get package version name for reporting", e);
            // When the package manager cannot find this package's info, the agent becomes the
            // package name followed by "-missing".
            userAgent = String.valueOf(packageName).concat("-missing");
        }

        this.appUserAgent = userAgent;
    }
}
