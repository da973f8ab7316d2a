package core;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.net.ConnectivityManager;
import android.os.RemoteException;

/**
 * Usage-stats queries of one mobile subscriber.
 */
public final class NetworkStatsHelper {
    // whole-device mobile traffic of the subscriber between the two times
    public static NetworkStats.Bucket queryBucket(NetworkStatsManager manager, String subscriberId, long start, long end) throws RemoteException {
        return manager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, subscriberId, start, end);
    }
}
