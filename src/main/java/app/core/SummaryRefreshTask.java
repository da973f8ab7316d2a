package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Timer task of the summary tab: on each tick it refreshes the Wi-Fi and mobile sections on the
 * UI thread.
 */
public final class SummaryRefreshTask extends TimerTask {
    public final NetworkSummaryFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SummaryRefreshTask(NetworkSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        handler.post(() -> {
            if (fragment.rootView == null || fragment.isActivityGone()) return;
            fragment.receiveWifi(null, null);
            NetworkSummaryFragment.updateSummary(fragment);
        });
    }
}
