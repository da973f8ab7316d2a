/*
 * Builds a settings backup in three zip passes on the progress task's worker. The first pass
 * archives the app's private data folder, minus cache-like subfolders, into toolbox_internal.zip.
 * The second archives the app's folder on storage into toolbox_data.zip. The third packs both
 * archives into one zip written through the content resolver to the uri the user picked. success
 * is the AND of the three passes, and an exception in the last pass clears it. The temporary
 * archives are then deleted, and onPostExecute shows either a confirmation dialog or a failure
 * toast.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import ccc71.nm.R;

import java.io.OutputStream;
import java.util.ArrayList;

import lib3c.ui.settings.fragments.lib3c_help_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

public final class ExportSettingsTask extends ProgressTask {
    public static final int RESULT_NONE = 0;

    /**
     * Task exporting the app settings into a ZIP file
     * @param fragment the fragment
     * @param settingsRef the activity showing the progress
     * @param activity the activity to use
     * @param uri the uri to save the settings into
     */
    public ExportSettingsTask(lib3c_help_fragment fragment, lib3c_ui_settings settingsRef, lib3c_ui_settings activity, Uri uri) {
        super(settingsRef, R.string.exporting_settings, R.drawable.ic_action_export, false);
        this.fragment = fragment;
        this.settingsActivity = activity;
        this.uri = uri;
    }
    public final lib3c_help_fragment fragment;
    public final lib3c_ui_settings settingsActivity;
    public final Uri uri;
    /**
     * Written by doWork on the worker and read afterwards by onPostExecute to choose between
     * dialog and toast.
     */
    public boolean success;


    @Override
    public void doWork() {
        final Context applicationContext = settingsActivity.getApplicationContext();

        // Add the internal data
        final FileHandle internal_zip = FileFactory.openFile(applicationContext.getExternalFilesDir("").getPath(), "toolbox_internal.zip");
        final CompletionCallback callback_int = new CompletionCallback(internal_zip, null);
        final FileHandle internal_data = AppHelper.openFileSource(applicationContext.getApplicationInfo().dataDir);
        // The data folder is archived under its own name (the package), which is the entry the
        // import looks for; the exclusions below are resolved against it.
        final FileHandle parent_data = internal_data;
        callback_int.add(parent_data);

        // Each exclusion is built from the archived root path (for example dataDir/cache) and
        // registered before createZipArchive runs.
        FileHandle default_folder = AppHelper.openFileSource(FileFactory.buildPath(parent_data.getPath(), "cache"));
        callback_int.exclude(default_folder);
        default_folder = AppHelper.openFileSource(FileFactory.buildPath(parent_data.getPath(), "binaries"));
        callback_int.exclude(default_folder);
        default_folder = AppHelper.openFileSource(FileFactory.buildPath(parent_data.getPath(), "code_cache"));
        callback_int.exclude(default_folder);
        default_folder = AppHelper.openFileSource(FileFactory.buildPath(parent_data.getPath(), "files"));
        callback_int.exclude(default_folder);
        default_folder = AppHelper.openFileSource(FileFactory.buildPath(parent_data.getPath(), "app_textures"));
        callback_int.exclude(default_folder);
        default_folder = AppHelper.openFileSource(FileFactory.buildPath(parent_data.getPath(), "app_webview"));
        callback_int.exclude(default_folder);
        // The first pass assigns success and the later passes AND into it, so any single failed
        // pass leaves it false.
        success = CommonUtils.createZipArchive(applicationContext, callback_int, this);

        // Save widget settings
        UiHelper.createSettingsProvider().exportWidgets(applicationContext);

        // Add the external storage content
        final FileHandle external_zip = FileFactory.openFile(applicationContext.getExternalFilesDir("").getPath(), "toolbox_data.zip");
        final CompletionCallback callback_ext = new CompletionCallback(external_zip, null);
        final FileHandle external_data = AppHelper.openFileSource(FileFactory.buildPath(StorageLocator.getStorageDirectory(applicationContext), applicationContext.getPackageName()));
        callback_ext.add(external_data);

        default_folder = AppHelper.openFileSource(FileFactory.buildPath(external_data.getPath(), "cache"));
        callback_ext.exclude(default_folder);
        default_folder = AppHelper.openFileSource(FileFactory.buildPath(external_data.getPath(), "files"));
        callback_ext.exclude(default_folder);
        // The exclusions here are resolved against the external folder, just as the internal ones
        // are resolved against the data folder.
        default_folder = AppHelper.openFileSource(FileFactory.buildPath(external_data.getPath(), "toolbox_data.zip"));
        callback_ext.exclude(default_folder);
        success &= CommonUtils.createZipArchive(applicationContext, callback_ext, this);

        // Aggregate them in one big ZIP
        try {
            // If the uri cannot be opened this throws, and the catch below marks the whole export
            // as failed.
            OutputStream output = settingsActivity.getContentResolver().openOutputStream(uri);
            final DocumentFileWrapper document = new DocumentFileWrapper(DocumentFile.fromSingleUri(settingsActivity, uri));
            // The aggregate callback is filled field by field rather than through the two-argument
            // constructor, so that it writes to the stream and document for uri, with an empty
            // exclusion list.
            final CompletionCallback callback_all = new CompletionCallback();
            callback_all.sources = new ArrayList<>();
            callback_all.append = false;
            callback_all.root = null;
            callback_all.targetDocument = document;
            callback_all.stream = output;
            callback_all.overwrite = false;
            callback_all.cancelled = false;
            callback_all.prefs = null;
            callback_all.exclusions = new ArrayList<>();
            callback_all.add(internal_zip);
            callback_all.add(external_zip);
            success &= CommonUtils.createZipArchive(applicationContext, callback_all, this);
        } catch (Exception e) {
            // The catch does not return, so the temporary archives below are still deleted after a
            // failure.
            Log.e("3c.ui", "Failed to create ZIP file @ " + uri.toString(), e);
            success = false;
        }

        // Delete the temp archives
        FileHandle tmp_archive = internal_zip;
        // Both temporary archives are deleted whether or not the export succeeded.
        tmp_archive.delete();
        tmp_archive = external_zip;
        tmp_archive.delete();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        final Activity activity = fragment.getActivity();
        // The fragment may already be detached, or its activity finishing, when the background
        // work ends; in that case no dialog or toast is shown.
        if (activity == null || activity.isFinishing())
            return;

        if (success) {
            // Done
            ConfirmDialog dialog = new ConfirmDialog(activity,
                    fragment.getString(R.string.exported_settings),
                    new PreferenceActionListener(this, uri, activity, 11));
            // The dialog's negative button is relabelled OK.
            dialog.alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(android.R.string.ok);
            dialog.show();
        } else {
            // Error message
            CommonUtils.showToastRes(activity, R.string.text_op_failed);
        }
    }
}
