/*
 * Scans installed-app entries for a conflict with the current data path, then applies the chosen
 * data-directory mode. doWork clears success when an entry has a different name, a root path
 * outside /data, and a readable parent under the current path. On a conflict, onPostExecute
 * reverts the setting and preference to the default and shows a confirmation dialog. Otherwise
 * mode "0" or "1" sets a derived directory and renames the old folder into it, and any other mode
 * opens a folder chooser.
 */
package app.core;

import android.view.View;

import androidx.preference.ListPreference;

import ccc71.nm.R;

import lib3c.ui.settings.lib3c_ui_settings;

public final class ManageDataTask extends ProgressTask {
    public static final int DEFAULT_TYPE = 0;
    public final String defaultValue;
    public final AppDataChangeListener holder;
    public final String mode;
    public final String path;
    /**
     * Starts true; doWork sets it false at the first conflicting entry and stops scanning.
     */
    public boolean success = true;

    public ManageDataTask(AppDataChangeListener holder, lib3c_ui_settings settings, String title, String path, String mode, String defaultValue) {
        super(settings, title, 2131230971, true, true);
        this.holder = holder;
        this.path = path;
        this.mode = mode;
        this.defaultValue = defaultValue;
    }

    @Override // BackgroundTask
    public final void doWork() {
        FileHandle[] listFiles = AppHelper.openFileSource("/data/app").listFiles();
        // A null listing skips the scan and leaves success true.
        if (listFiles != null) {
            int length = listFiles.length;
            for (int i = 0; i < length; i++) {
                FileNode fileNode = (FileNode) listFiles[i];
                if (fileNode.hasDifferentName() && !fileNode.getRootPath().startsWith("/data")) {
                    FileHandle parent = fileNode.getParentFile();
                    if (parent.getPath().startsWith(this.path) && parent.canRead()) {
                        this.success = false;
                        return;
                    }
                }
            }
        }
    }

    @Override // BackgroundTask
    public final void onPostExecute(Void obj) {
        super.onPostExecute(obj);
        String mode = this.mode;
        AppDataChangeListener appDataChangeListener = this.holder;
        if (!this.success) {
            String defaultValue = this.defaultValue;
            // Both the stored directory and the visible preference fall back to defaultValue
            // before the dialog appears.
            AppHelper.setAppDataDirectory(appDataChangeListener.settings, defaultValue);
            ((ListPreference) appDataChangeListener.preference).setValue(defaultValue);
            new ConfirmDialog(appDataChangeListener.settings, ActionType.APP_DATA_LINKED, R.string.yes_no_app_data_linked, new SettingsPreferenceListener(appDataChangeListener.settings, 3), false);
            return;
        } else if (mode.equals("0")) {
            // Mode "0" places data under <storage root>/Android/data/<package name>/.
            AppHelper.setDataDirectory(StorageLocator.getStorageRoot(appDataChangeListener.settings).getPath() + "/Android/data/" + appDataChangeListener.settings.getPackageName() + "/");
        } else if (mode.equals("1")) {
            String packageName = appDataChangeListener.settings.getPackageName();
            String folder = "bmw";
            // Package-name prefixes are tested in order and the first match picks the folder. A
            // package matching none of the five gets "at", and one with the tm prefix gets
            // <storage root>/tm/ only after the four earlier prefixes fail.
            if (!packageName.startsWith("ccc71.bmw")) {
                folder = "pmw";
                if (!packageName.startsWith("ccc71.pmw")) {
                    folder = "cpu";
                    if (!packageName.startsWith("ccc71.cpu")) {
                        folder = "mtw";
                        if (!packageName.startsWith("ccc71.mtw")) {
                            folder = "tm";
                            if (!packageName.startsWith("ccc71.tm")) {
                                folder = "at";
                            }
                        }
                    }
                }
            }
            AppHelper.setDataDirectory(StorageLocator.getStorageRoot(appDataChangeListener.settings).getPath() + "/" + folder + "/");
        } else {
            // Any mode other than "0" or "1" lets the user pick a folder, with
            // MoveDirectoryCallback holding this task. The method returns before the rename below.
            FileChooserDialog fileChooserDialog = new FileChooserDialog(appDataChangeListener.settings, appDataChangeListener.fragment.getString(R.string.text_select_path), this.path, true, new MoveDirectoryCallback(this));
            fileChooserDialog.optionsEnabled = true;
            View view = fileChooserDialog.optionsView;
            if (view != null) {
                // 0 is View.VISIBLE, so the chooser's options view is shown.
                view.setVisibility(0);
            }
            fileChooserDialog.show();
            return;
        }
        // The directory is read back after being stored, so the rename target matches the saved
        // setting.
        String dataDirectory = AppHelper.getDataDirectory(appDataChangeListener.settings);
        FileNode source = AppHelper.openFileSource(this.path);
        FileNode target = AppHelper.openFileSource(dataDirectory);
        if (!source.renameTo(target)) {
            // When the direct rename fails, the user is asked to confirm a move of the data from
            // source to target instead.
            new ConfirmDialog(appDataChangeListener.settings, ActionType.MOVE_APP_DATA, R.string.yes_no_move_app_data, new MoveDataListener(appDataChangeListener.settings, source, target, 0), true);
        }
    }
}
