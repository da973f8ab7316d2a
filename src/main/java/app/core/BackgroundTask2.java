/*
 * Runs one of several background jobs, chosen by mode when the task is built: applying a firewall
 * configuration and reloading services (0), exporting network rates to CSV and sharing the file
 * (1), installing a downloaded pack (2), checking whether the boot service is needed (3), and
 * listing folders with their backups for an adapter (any other mode). Each constructor stores what
 * its mode needs in target, param and extra, and their types differ per mode. doInBackground does
 * the work and records the outcome in success. onProgressUpdate feeds per-folder results to the
 * adapter, and onPostExecute reports or acts on the outcome on the UI thread.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IInterface;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import ccc71.nm.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import lib3c.lib3c_root;
import lib3c.notifications.activities.lib3c_download_packs;
import lib3c.service.boot.lib3c_boot_receiver;
import lib3c.service.boot.lib3c_boot_service;
import lib3c.service.firewall.lib3c_firewall_service;
import lib3c.ui.widgets.lib3c_progress_bar;

public final class BackgroundTask2 extends BackgroundTask4 {
    public static final int DEFAULT_MODE = 0;

    /**
     * Picks the branch in each switch below; the typed constructors fix it at 1, 2 or 4, so only
     * the four-argument constructor can give 0, 3 or any other value.
     */
    public final int mode;
    public final Object target;
    /**
     * Not final because mode 2 replaces the pack path here after renaming the file.
     */
    public Object param;
    /**
     * Outcome read by onPostExecute; modes 0, 2 and 3 overwrite it in doInBackground, while mode 1
     * starts it true so that only a write error clears it.
     */
    public boolean success;
    /**
     * Mode 1 replaces this with the handle of the exported CSV file, which onPostExecute then
     * shares.
     */
    public Object extra;

    /**
     * Mode 2: the downloaded pack's file path goes into both param and extra, but only param
     * follows the file if it is renamed.
     */
    public BackgroundTask2(TimerWrapper triple, String path) {
        this.mode = 2;
        this.target = triple;
        this.extra = path;
        this.param = path;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Passes the untyped override on to the Void overload below, which holds the per-mode
        // work.
        doInBackground((Void[]) params);
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        onPostExecute((Void) result);
    }

    @Override
    public final void onProgressUpdate(Object... values) {
        // Only mode 4 handles progress here; the four values are those the listing branch
        // publishes: folder path, its files, their protected flags and the filtered list.
        switch (mode) {
            case 4:
                // publish the files found for one folder
                BackupAdapter adapter = (BackupAdapter) target;
                // Appends the filtered list to the shown items, keys the full file array and flags
                // by folder path, and then refreshes the view.
                adapter.items.addAll((ArrayList) values[3]);
                adapter.filesByPath.put((String) values[0], (FileHandle[]) values[1]);
                adapter.protectedByPath.put((String) values[0], (boolean[]) values[2]);
                adapter.notifyDataSetChanged();
                return;
            default:
                super.onProgressUpdate(values);
        }
    }

    /**
     * Mode 4: paths are the folders to scan and the context is used to read the backup id
     * preference; with success false, backup folders are only scanned in the adapter's
     * protected-only mode unless success is set from outside.
     */
    public BackgroundTask2(BackupAdapter adapter, String[] paths, Context context) {
        this.mode = 4;
        this.target = adapter;
        this.param = paths;
        this.success = false;
        this.extra = context;
    }

    /**
     * Mode 1: param holds the context used to find the data directory for the CSV file.
     */
    public BackgroundTask2(NetworkStatsFragment fragment) {
        this.mode = 1;
        this.target = fragment;
        this.success = true;
        this.param = fragment.getAppContext();
    }

    public final Void doInBackground(Void... params) {
        switch (mode) {
            case DEFAULT_MODE: {
                // apply the firewall to the firewall provider itself
                Context context = ((FirewallFragment) target).getAppContext();
                // apply() decides the reported outcome, and the config is saved whether or not
                // applying succeeded.
                success = ((Firewall) param).apply();
                ((Firewall) param).saveConfig();
                // restart service to get the settings and apply them
                lib3c_firewall_service.updateReceiverEnabled(context, false);
                // The connector is closed after the remote call even when that call throws,
                // because the catch only logs; a null service simply skips the reload.
                SettingsConnector settingsConnector = new SettingsConnector(context, 1);
                try {
                    IInterface service = settingsConnector.service;
                    if (service != null) {
                        ((RemoteCallbackInterface) service).invokeRemote();
                    }
                }
                catch (Exception e) {
                    // Failed to reload setting, maybe no control panel is displayed
                    Log.e("3c.services", "Failed to reload settings");
                }
                settingsConnector.close();
                // Update boot service with the new firewall
                lib3c_boot_service.updateReceiverState(context);
                // The handler, if any, gets the firewall and the outcome here on the background
                // thread; onPostExecute calls it again with only the outcome while the fragment is
                // still present.
                BaseTask resultHandler = (BaseTask) extra;
                if (resultHandler != null)
                    resultHandler.onResult(new Object[] {(Firewall) param}, success);
                return null;
            }
            case 1: {
                // export the recorded network rates as CSV
                FileHandle csvFile = AppHelper.openFileSource(AppHelper.getDataDirectory((Context) param) + "/cache/network_data.csv");
                extra = csvFile;
                ((FileNode) csvFile.getParentFile()).ensureDirectory();
                // Rows are ';'-separated with a trailing ';' and CRLF endings, e.g. sent 1.5 and
                // received 2.0 give 1.5;2.0; then CRLF. Any exception sets success to false,
                // including one from sentRates holding fewer values, because the row count comes
                // from receivedRates.
                try (OutputStream stream = new BufferedOutputStream(((FileHandle) extra).openOutputStream())) {
                    stream.write("Sent (KB/s);".getBytes());
                    stream.write("Received (KB/s);".getBytes());
                    stream.write("\r\n".getBytes());
                    NetworkStatsFragment fragment = (NetworkStatsFragment) target;
                    int size = fragment.receivedRates.values.size();
                    for (int i = 0; i < size; i++) {
                        stream.write(String.valueOf(fragment.sentRates.values.get(i)).getBytes());
                        stream.write(";".getBytes());
                        stream.write(String.valueOf(fragment.receivedRates.values.get(i)).getBytes());
                        stream.write(";".getBytes());
                        stream.write("\r\n".getBytes());
                    }
                }
                catch (Exception e) {
                    success = false;
                }
                return null;
            }
            case 2: {
                // install a downloaded pack, renamed after its package name when possible
                TimerWrapper triple = (TimerWrapper) target;
                lib3c_download_packs activity = ((PackDownloadClickListener) triple.owner).activity;
                // The archive's package name is used both to rename the file and to identify the
                // pack; a null result sends control to the file-name fallback below.
                PackageInfo packageArchiveInfo = activity.getPackageManager().getPackageArchiveInfo((String) param, 0);
                if (packageArchiveInfo != null) {
                    String packageName = packageArchiveInfo.packageName;
                    StringBuilder builder = new StringBuilder();
                    String path = (String) param;
                    // Keeps the folder part of the path, up to and including the last '/', and
                    // puts the package name plus .apk in place of the file name, e.g. /d/x.apk
                    // with package a.b becomes /d/a.b.apk.
                    String newPath = StringUtils.appendAndBuild(builder.append(path.substring(0, path.lastIndexOf('/') + 1)), packageName, ".apk");
                    // The file is moved through root only when the names differ by more than
                    // letter case, and param then follows it to the new path.
                    if (newPath.compareToIgnoreCase((String) param) != 0) {
                        lib3c_root.move((String) param, newPath);
                        param = newPath;
                    }
                    success = lib3c_download_packs.installPack(activity, activity, (String) param, packageName);
                }
                else {
                    String path = (String) param;
                    // Without package info, the pack name is the file name with .apk removed, e.g.
                    // pack.apk gives pack.
                    success = lib3c_download_packs.installPack(activity, activity, path, AppHelper.openFileSource(path).getName().replace(".apk", ""));
                }
                // A successful install removes the downloaded file; on failure the file is kept
                // and its mode is changed through a shell, waiting up to 15 seconds.
                if (!success) {
                    new ShellCommand("chmod 777 " + quoteShellArg((String) param), false).runAndWait(15000);
                }
                else {
                    new File((String) param).delete();
                }
                return null;
            }
            case 3:
                // disable the boot receiver when the boot service isn't needed
                if (!(success = lib3c_boot_service.createBootChecker().isRequired((Context) param))) {
                    Context context = (Context) param;
                    ComponentName name = new ComponentName(context, lib3c_boot_receiver.class);
                    context.getPackageManager().setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
                return null;
            default: {
                // list the backups of each folder
                TypedHolder cache = new TypedHolder(20);
                for (String path : (String[]) param) {
                    FileHandle[] files = cache.loadPackages(path);
                    ArrayList list = new ArrayList<>();
                    int length = files.length;
                    boolean[] protectedFlags = new boolean[length];
                    for (int i = 0; i < length; i++) {
                        FileHandle file = files[i];
                        // The protected flag is assigned before the || can short-circuit, so every
                        // file gets its flag; a file joins the list when it is protected or when
                        // the adapter shows all files, and duplicates are skipped.
                        if (((protectedFlags[i] = FileFactory.openChild(file.getPath(), ".protected").exists()) || !((BackupAdapter) target).protectedOnly) && !list.contains(file)) {
                            list.add(file);
                        }
                        BackupAdapter adapter = (BackupAdapter) target;
                        if (adapter.protectedOnly || success) {
                            Context context = (Context) extra;
                            // Backups are looked up under data/<backup id> below each listed
                            // file's path, using anonymous as the id when none is saved.
                            String backupPath = "data/"
                                    + AppHelper.getPreferences().getString(context.getString(R.string.PREFSKEY_BACKUP_ID), "anonymous", false);
                            FileHandle backupDir = FileFactory.openChild(file.getPath(), backupPath);
                            if (backupDir.exists()) {
                                FileHandle[] backups = ((FileNode) backupDir).listFiles();
                                // Sorted backups and their flags are stored per file straight from
                                // this background thread, unlike the per-folder maps filled in
                                // onProgressUpdate; protectedBackups collects the protected ones
                                // only in protected-only mode.
                                Arrays.sort(backups, new MultiComparator(4));
                                adapter.backupsByFile.put(file, backups);
                                int backupCount = backups.length;
                                boolean[] backupProtectedFlags = new boolean[backupCount];
                                for (int j = 0; j < backupCount; j++) {
                                    if ((backupProtectedFlags[j] = FileFactory.openChild(backups[j].getPath(), ".protected").exists()) && adapter.protectedOnly) {
                                        adapter.protectedBackups.add(backups[j]);
                                    }
                                }
                                adapter.protectedBackupsByFile.put(file, backupProtectedFlags);
                            }
                        }
                    }
                    // The argument order must match the indices that onProgressUpdate reads.
                    publishProgress(path, files, protectedFlags, list);
                }
                return null;
            }
        }
    }

    public final void onPostExecute(Void nothing) {
        int failedText = R.string.text_op_failed;
        switch (mode) {
            case DEFAULT_MODE:
                FirewallFragment callingActivity = (FirewallFragment) target;
                // The callback runs only when the fragment reports that its activity is not gone.
                if (!callingActivity.isActivityGone()) {
                    BooleanCallback callback = (BaseTask) extra;
                    if (callback != null)
                        callback.onResult(success);
                }
                return;
            case 1:
                if (success) {
                    // share the exported file
                    Fragment fragment = (NetworkStatsFragment) target;
                    Uri uri = ((FileHandle) extra).getUri();
                    // The exported file is offered through a chooser as the send stream, and the
                    // result returns to the fragment under request code 10213.
                    Intent intent = new Intent("android.intent.action.SEND");
                    if (uri != null) {
                        intent.setType("application/zip");
                    }
                    else {
                        intent.setType("text/plain");
                    }
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    intent.putExtra("android.intent.extra.SUBJECT",
                            fragment.getString(R.string.text_share_using, fragment.getString(R.string.app_name)));
                    fragment.startActivityForResult(Intent.createChooser(intent,
                            fragment.getString(R.string.text_share_with)), 10213);
                }
                else {
                    CommonUtils.showToastRes(((NetworkStatsFragment) target).getAppContext(), R.string.text_op_failed);
                }
                return;
            case 2: {
                TimerWrapper triple = (TimerWrapper) target;
                lib3c_download_packs activity = ((PackDownloadClickListener) triple.owner).activity;
                AppCompatImageView icon = (AppCompatImageView) triple.icon;
                lib3c_progress_bar progressBar = (lib3c_progress_bar) triple.progressBar;
                // On success the icon becomes a cancel button only while the activity is not
                // finishing; on failure the download button and the hidden, reset progress bar are
                // restored without that check.
                if (success) {
                    CommonUtils.showToastRes(activity, R.string.text_download_pack_ok);
                    if (!activity.isFinishing()) {
                        if (activity.lightTheme) {
                            icon.setImageResource(R.drawable.navigation_cancel_light);
                        }
                        else {
                            icon.setImageResource(R.drawable.navigation_cancel);
                        }
                        icon.setOnClickListener(activity.cancelClickListener);
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.GONE);
                    }
                }
                else {
                    if (activity.lightTheme) {
                        icon.setImageResource(R.drawable.ic_cloud_download_black);
                    }
                    else {
                        icon.setImageResource(R.drawable.ic_cloud_download_white);
                    }
                    icon.setOnClickListener(activity.downloadClickListener);
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                    // With root the failure message is generic; without root it is pack-specific
                    // below API 26 and generic from API 26 on.
                    if (lib3c_root.rootAvailable) {
                        CommonUtils.showToastRes(activity, R.string.text_op_failed);
                    }
                    else {
                        CommonUtils.showToastRes(activity, Build.VERSION.SDK_INT < 26 ? R.string.text_install_pack_failed : failedText);
                    }
                }
                return;
            }
            case 3:
                if (success) {
                    // start the boot service
                    Context context = (Context) param;
                    Intent intent = (Intent) extra;
                    intent.setClass(context, lib3c_boot_service.class);
                    // On API 26 and later, when READ_LOGS is not granted (any result other than 0,
                    // PERMISSION_GRANTED), the service is started directly on the application
                    // context; otherwise the helper starts it.
                    if (Build.VERSION.SDK_INT >= 26
                            && context.checkCallingOrSelfPermission("android.permission.READ_LOGS") != 0) {
                        context.getApplicationContext().startService(intent);
                    }
                    else {
                        AppHelper.startServiceSafe(context, intent);
                    }
                }
                return;
            // Mode 4 and any other mode have no completion step.
            default:
                return;
        }
    }

    /**
     * Wraps the argument in single quotes and turns each ' into '\'' so the shell reads the whole
     * path as one word, e.g. a'b becomes 'a'\''b'.
     */
    private static String quoteShellArg(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * Generic form for modes built from plain objects: mode 0 expects the fragment, the firewall
     * and an optional result handler, and mode 3 a context in param and an intent in extra;
     * success starts false.
     */
    public BackgroundTask2(Object target, Object param, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.param = param;
        this.extra = extra;
    }
}
