/*
 * Handles the folder picker for the app data location: cancelling restores the default, selecting
 * moves the data folder and records the new path.
 */
package app.core;

import androidx.preference.ListPreference;

import ccc71.nm.R;

public final class MoveDirectoryCallback extends BrowseListenerBase {
    public final ManageDataTask dialog;

    public MoveDirectoryCallback(final ManageDataTask dialog) {
        super();
        this.dialog = dialog;
    }

    /**
     * Resets both the stored setting and the list preference on screen to the default before the
     * base class handles the cancel.
     */
    @Override
    public final void onCancelled() {
        AppHelper.setAppDataDirectory(dialog.holder.settings, dialog.defaultValue);
        ((ListPreference) dialog.holder.preference).setValue(dialog.defaultValue);
        super.onCancelled();
    }

    @Override
    public final void onSelected(FileHandle path2) {
        // The chosen handle's getParentPath is the target; a path containing a space stops the
        // change with a message.
        String new_directory = path2.getParentPath();

        // Check if the new path is OK
        if (new_directory.contains(" ")) {
            new ConfirmDialog(dialog.holder.settings, ActionType.PERMANENT, dialog.holder.settings.getString(R.string.space_not_supported), null, true);
            return;
        }

        FileNode old_directory = AppHelper.openFileSource(dialog.path);
        FileNode new_real_directory = AppHelper.openFileSource(new_directory);
        // If the rename fails the user is offered a data move instead; either way the new path is
        // then recorded, '/sdcard/data' as '/sdcard/data/'.
        if (!old_directory.renameTo(new_real_directory)) {
            // Offer to move data set
            new ConfirmDialog(dialog.holder.settings, ActionType.MOVE_APP_DATA, R.string.yes_no_move_app_data, new MoveDataListener(dialog.holder.settings, old_directory, new_real_directory, 1), true);
        }

        // make sure to end with a /
        if (!new_directory.endsWith("/")) {
            new_directory = new_directory + "/";
        }

        // Set new directory
        AppHelper.setDataDirectory(new_directory);
    }

}
