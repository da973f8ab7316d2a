/*
 * Static helpers for inspecting installed packages. Lookups return null instead of throwing, and
 * app labels and APK paths are cleaned up, with a .zip source resolved to a neighbouring .apk. The
 * remaining helpers cover bitmap scaling, a system-app test based on flags and install location,
 * and the usage-stats permission check.
 */
package app.core;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Process;

public abstract class AppInfoUtils {
    public static final String TAG = "3c.apps";

    /**
     * A package that is not installed yields null rather than an exception.
     */
    public static ApplicationInfo getApplicationInfo2(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppLabel(Context context, ApplicationInfo applicationInfo) {
        try {
            String label = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
            // "Foo (com.example.foo)" becomes "Foo". A label equal to the package name has no such
            // suffix and is returned unchanged.
            if (label.contains(applicationInfo.packageName)) {
                return label.replace(" (" + applicationInfo.packageName + ")",
                        "");
            }
            return label;
        } catch (Exception e) {
            // fall back to the application name or package name
        }
        return applicationInfo != null ? (applicationInfo.name != null ? applicationInfo.name : applicationInfo.packageName) : null;
    }

    public static String getSourceApkPath(ApplicationInfo applicationInfo) {
        if (applicationInfo == null) {
            return null;
        }
        String path = (applicationInfo.publicSourceDir != null) ? applicationInfo.publicSourceDir : applicationInfo.sourceDir;
        if (path == null || !path.endsWith(".zip")) {
            return path;
        }
        if (applicationInfo.sourceDir != null && applicationInfo.sourceDir.endsWith(".apk")) {
            return applicationInfo.sourceDir;
        }
        // a package stored as .zip may have a matching .apk next to it
        String tmp = path.replace("res.zip", "pkg.apk");
        // Example: "/x/res.zip" becomes "/x/pkg.apk" and "/x/app.zip" becomes "/x/app.apk". The
        // candidate is used only if that file exists; otherwise the .zip path is returned.
        tmp = tmp.replace(".zip", ".apk");
        if (AppHelper.openFileSource(tmp).exists()) {
            path = tmp;
        }

        return path;
    }

    /**
     * Height comes before width in the arguments. The axes scale independently, so a 100x50 bitmap
     * asked for 50x50 gets scaleX 0.5 and scaleY 1.0.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedHeight, int wantedWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleX = (float) wantedWidth / (float) width;
        float scaleY = (float) wantedHeight / (float) height;
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    public static boolean isSystemApp(ApplicationInfo application) {
        boolean updated = (application.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
                == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        boolean check = true;
        // A flagged system app counts as system unless it is not an updated system app and lives
        // under /data or /mnt. In that case the /vendor/app/ test cannot match, so the result is
        // false.
        if ((application.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
            if (!updated && application.sourceDir != null &&
                    (application.sourceDir.startsWith("/data")
                            || application.sourceDir.startsWith("/mnt"))) {
                check = (application.sourceDir != null &&
                        application.sourceDir.startsWith("/vendor/app/"));
            }
            return check;
        }
        check = (application.sourceDir != null &&
                application.sourceDir.startsWith("/vendor/app/"));
        return check;
    }

    public static final String classesDexPath = "@classes." + ((Build.VERSION.SDK_INT >= 26) ?
            "vdex" : ((Build.VERSION.SDK_INT >= 24) ? "art" : "dex.art"));

    public static boolean hasUsageStatsAccess(Context context) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted. With no AppOpsManager available, access is assumed
        // granted.
        if (manager == null) {
            return true;
        }
        return manager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
