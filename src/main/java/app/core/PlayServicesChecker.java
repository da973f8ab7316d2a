/*
 * Caches the Play services availability code for each minimum APK version in a SparseIntArray, and
 * returns 0 for clients that do not require Play services. A cached code is returned at once.
 * Otherwise a success (0) already cached for a higher minimum version is reused, or else
 * checkAvailability is asked, and the result is stored either way.
 */
package app.core;

import android.content.Context;
import android.util.SparseIntArray;

import com.google.android.gms.common.api.Api;

public final class PlayServicesChecker {
    public final PlayServicesAvailability apiAvailability;
    public final SparseIntArray versionCache;

    public PlayServicesChecker(PlayServicesAvailability apiAvailability) {
        this.versionCache = new SparseIntArray();
        CommonUtils.checkNotNull(apiAvailability);
        this.apiAvailability = apiAvailability;
    }

    public final int getPlayServicesStatus(Context context, Api.Client client) {
        CommonUtils.checkNotNull(context);
        CommonUtils.checkNotNull(client);
        if (client.requiresGooglePlayServices()) {
            int minApkVersion = client.getMinApkVersion();
            // -1 marks a version that has not been cached yet.
            int statusCode = versionCache.get(minApkVersion, -1);
            if (statusCode != -1) {
                return statusCode;
            }

            // a newer version already reported as available covers this one
            int oldStatusCode = -1;
            int size = this.versionCache.size();
            for (int i = 0; i < size; i++) {
                int keyAt = this.versionCache.keyAt(i);
                // With the cache holding {12000: 0}, a request for 11000 yields 0 without a call;
                // with {10000: 0} cached, that entry is not reused.
                if (keyAt > minApkVersion && this.versionCache.get(keyAt) == 0) {
                    oldStatusCode = 0;
                    break;
                }
            }

            if (oldStatusCode != -1) {
                statusCode = oldStatusCode;
            } else {
                statusCode = apiAvailability.checkAvailability(context, minApkVersion);
            }
            // Failure codes are cached as well, so this instance never checks the same version
            // again.
            this.versionCache.put(minApkVersion, statusCode);
            return statusCode;
        }
        return 0;
    }
}
