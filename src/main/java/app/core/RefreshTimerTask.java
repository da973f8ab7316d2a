package app.core;

import androidx.fragment.app.FragmentActivity;

import java.util.TimerTask;

/**
 * Timer tick of the running connections tab: reloads the list on the UI thread unless paused.
 */
public final class RefreshTimerTask extends TimerTask {
    public final NetworkDetailsFragment fragment;
    public final int mode;

    public RefreshTimerTask(NetworkDetailsFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void run() {
        FragmentActivity activity = fragment.getActivity();
        if (fragment.paused || activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (!fragment.isActivityGone()) {
                fragment.runningTasks.put(new ReloadTask(fragment).executeUI(), new Exception());
            }
        });
    }
}
