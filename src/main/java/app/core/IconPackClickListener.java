/*
 * Handles clicks in the notification icon pack screen in one of two modes fixed at construction.
 * Mode 0 reads an id and an IconMapping from the clicked view's tag and starts the in-app shortcut
 * creator for a result. Other modes read a list position from the tag and launch the chosen pack's
 * own preferences activity, trying two class names in turn. Failures in that second path are
 * logged, not thrown.
 */
package app.core;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import lib3c.notifications.activities.lib3c_notification_packs;
import lib3c.ui.shortcuts.lib3c_shortcut_create;

public final class IconPackClickListener implements View.OnClickListener {
    // 0 opens the shortcut creator
    // any other mode opens the icon pack settings
    public final int mode;
    public final lib3c_notification_packs activity;

    public IconPackClickListener(final lib3c_notification_packs activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                int REQUEST_SHORTCUT_POSITION = lib3c_notification_packs.MODE_DEFAULT;
                // The tag must be an Object[] with an Integer id at 0 and an IconMapping at 1;
                // anything else throws here, and this branch has no catch.
                Object[] data = (Object[]) v.getTag();
                int id = (int) data[0];
                IconMapping mapping = (IconMapping) data[1];
                Intent shortcutIntent = new Intent(activity, lib3c_shortcut_create.class);
                shortcutIntent.setAction("android.intent.action.CREATE_SHORTCUT");
                shortcutIntent.putExtra("no.input", true);
                shortcutIntent.putExtra("no.theming", true);
                shortcutIntent.putExtra("ccc71.shortcut.ID", mapping.shortcutId);
                // The id is passed as the request code, so the result comes back to the activity
                // under that same id.
                activity.startActivityForResult(shortcutIntent, id);
                break;
            default:
                int REQUEST_CONFIG_POSITION = lib3c_notification_packs.MODE_DEFAULT;

                try {
                    // Here the tag must be an Integer position into activity.packList; a wrong
                    // type or an out-of-range position is caught below and only logged.
                    int position = (int) v.getTag();
                    PackInfo info = activity.packList.get(position);
                    PackageManager pm = activity.getPackageManager();

                    String targetPackage = null;
                    String targetClass = null;
                    ActivityInfo ai;

                    try {
                        ai = pm.getActivityInfo(new ComponentName(info.packageName, "ccc71.pmw.icons.pmw_preferences"), 0);
                        targetPackage = ai.packageName;
                        targetClass = ai.name;
                    }
                    catch (PackageManager.NameNotFoundException ne) {
                        // Used only when the pack does not declare the first preferences class; if
                        // neither class exists, ai ends up null and nothing is launched.
                        try {
                            ai = pm.getActivityInfo(new ComponentName(info.packageName, "ccc71.bmw.icons.bmw_preferences"), 0);
                            targetPackage = ai.packageName;
                            targetClass = ai.name;
                        }
                        catch (PackageManager.NameNotFoundException ne2) {
                            ai = null;
                        }
                    }

                    if (ai != null) {
                        // The refresh flag is set only when a configuration screen is actually
                        // about to be started.
                        activity.pendingRefresh = true;

                        Intent intent = new Intent();
                        intent.setClassName(targetPackage, targetClass);
                        // The pack's settings screen receives the current theme and the
                        // notification refresh rate as extras.
                        intent.putExtra("light", AppHelper.isLightTheme());
                        intent.putExtra("rate", DrawableUtils.getNotificationRefreshRate(activity));
                        activity.startActivity(intent);
                    } else
                        Log.e("3c.notifications", "Cannot launch configuration for icon package");
                }
                catch (Exception e) {
                    Log.e("3c.notifications", "Failed to launch configuration for icon package", e);
                }

                break;
        }
    }
}
