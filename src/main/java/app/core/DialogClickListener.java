package app.core;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

/**
 * Answers of the app's yes/no prompts, by mode: 0 opens the usage-access settings, 2 and 3 open
 * the store page of the companion app that holds the task recorder or the sensitive backup, 5
 * (thanks for a purchase) restarts the screen so the purchase takes effect.
 */
public final class DialogClickListener implements ResultCallback6 {
    public final Activity activity;
    public final int mode;

    public DialogClickListener(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onResult(boolean yes) {
        if (!yes || activity.isFinishing()) return;
        switch (mode) {
            case 0:
                try {
                    activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                } catch (Exception e) {
                    Log.e("3c.ui", "Cannot open usage access settings", e);
                }
                break;
            case 2:
            case 3:
                UiHelper.openUrl(activity, "https://play.google.com/store/apps/details?id=" + LogTags.packageName);
                break;
            case 5:
                activity.recreate();
                break;
        }
    }
}
