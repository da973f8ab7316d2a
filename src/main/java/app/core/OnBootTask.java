/*
 * Runs a background task that moves a BootToggleFragment's boot state toward a target value, then
 * reports the outcome on the UI thread. doInBackground records the old state, applies the new one
 * and sets succeeded; onPostExecute then uses succeeded, targetValue and previousValue to refresh
 * the options menu and pick a toast.
 */
package app.core;

import core.SupportHelper;
import android.content.Context;

import ccc71.nm.R;

public final class OnBootTask extends BackgroundTask4<Void, Void, Void> {
    public boolean            succeeded = true;
    public final BootToggleFragment host;
    public final int          targetValue;
    public final Context      context;
    public int        previousValue;

    public OnBootTask(BootToggleFragment host, int targetValue) {
        this.host = host;
        this.targetValue = targetValue;
        this.context = host.getContext();
    }

    @Override
    public final Void doInBackground(final Void... params) {
        // Without a context the task cancels itself and changes no state on the host.
        if (context == null) {
            cancel(false);
            return null;
        }

        // Saved before overwriting so onPostExecute can tell a change from a reapply; for example,
        // previous 1 and target 1 shows the updated toast instead of the applied one.
        this.previousValue = host.bootState;
        host.bootState = host.getStateLabel(targetValue);
        // Doze whitelisting is requested only when enabling (target above 0) while the app is
        // still battery-optimized.
        if (targetValue > 0 && UiHelper.isBatteryOptimized(host.getContext())) {
            ViewHelpers.requestDozeWhitelisting(host.getContext());
        }
        // Success means the label returned for the target equals the target itself.
        this.succeeded = host.bootState == this.targetValue;

        host.hasUpdate = false;
        return null;
    }

    @Override
    public final void onPostExecute(final Void result) {
        if (this.succeeded) {
            host.refreshOptionsMenu();
        }
        // message
        if (host != null) {
            if (!this.succeeded) {
                SupportHelper.showToast(host.getAppContext(), R.string.text_op_failed);
            } else if (this.targetValue == 0) {
                if (this.previousValue != this.targetValue)
                    SupportHelper.showToast(host.getAppContext(), R.string.text_on_boot_removed);
            } else if (this.targetValue == 1) {
                if (this.previousValue != this.targetValue)
                    SupportHelper.showToast(host.getAppContext(), R.string.text_on_boot_applied);
                else
                    SupportHelper.showToast(host.getAppContext(), R.string.text_on_boot_updated);

            } else {
                if (this.previousValue != this.targetValue)
                    SupportHelper.showToast(host.getAppContext(), R.string.text_on_boot_initd_applied);
                else
                    SupportHelper.showToast(host.getAppContext(), R.string.text_on_boot_initd_updated);
            }
        }
    }
}
