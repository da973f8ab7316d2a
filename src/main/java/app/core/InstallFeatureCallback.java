package app.core;

import android.app.Activity;

/**
 * Answer to "install the missing companion app?": yes opens the store page of the app giving the
 * feature (mode 0: the file explorer); either way the waiting callback learns the feature did not
 * run.
 */
public final class InstallFeatureCallback implements ResultCallback6 {
    public final Activity activity;
    public final BooleanCallback result;
    public final int mode;

    public InstallFeatureCallback(Activity activity, BooleanCallback result, int mode) {
        this.activity = activity;
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void onResult(boolean yes) {
        if (yes && mode == 0) {
            UiHelper.openUrl(activity, "https://play.google.com/store/apps/details?id=" + AppPackages.explorer);
        }
        if (result != null) result.onResult(false);
    }
}
