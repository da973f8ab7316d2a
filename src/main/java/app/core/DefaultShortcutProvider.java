package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Shortcut provider used when the application provides none: no shortcuts, nothing started.
 */
public final class DefaultShortcutProvider implements ShortcutProvider {
    @Override
    public final SettingsItem[] getAllShortcuts() {
        return new SettingsItem[0];
    }

    @Override
    public final Intent getIntentForResult(Context context, SettingsItem item, int requestCode, Intent data, int returnCode, int from) {
        return null;
    }

    @Override
    public final boolean startActivityForShortcut(Activity activity, SettingsItem item, Intent returnIntent) {
        return false;
    }

    @Override
    public final boolean isRequirementFullfilled(Context context, SettingsItem item) {
        return true;
    }
}
