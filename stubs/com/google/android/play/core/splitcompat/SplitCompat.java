/*
 * Stand-in for Play Core's SplitCompat (Play feature delivery, served by no registry this build
 * can reach). This host delivers no on-demand split APKs: install() lists the splits the package
 * manager reports for the app and, with none installed, has nothing to load and reports success.
 */
package com.google.android.play.core.splitcompat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class SplitCompat {
    public static boolean install(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        String[] splits = info != null ? info.splitSourceDirs : null;
        if (splits != null && splits.length != 0) {
            Log.w("SplitCompat", "Cannot load " + splits.length + " split APKs on this host");
            return false;
        }
        return true;
    }
}
