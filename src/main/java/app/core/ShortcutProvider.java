package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Application hooks listing the shortcuts and starting them.
 */
public interface ShortcutProvider {
    SettingsItem[] getAllShortcuts();
    Intent getIntentForResult(Context context, SettingsItem item, int requestCode, Intent data, int returnCode, int from);
    boolean startActivityForShortcut(Activity activity, SettingsItem item, Intent returnIntent);
    boolean isRequirementFullfilled(Context context, SettingsItem item);
}
