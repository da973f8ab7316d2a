/*
 * Background check of whether a storage path can really be written, followed by a request for
 * access on the UI thread when it cannot. doInBackground builds a test directory at the path's
 * storage root. It finds which known mount point holds that directory, then tries to create the
 * directory and write a one-byte test file in it. onPostExecute acts only when that failed. On SDK
 * 30 and above it may open the all-files-access settings screen. It then either asks for the
 * legacy read/write permissions or shows a blocking dialog naming the path.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import ccc71.nm.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A utility class to tell if the application has write access or not.
 * Asks for storage permissions when it does not.
 */
public final class StoragePermissionCheck extends BackgroundTask4 {
  public final Activity activity;
  public String path;
  public final int noAccessMessageRes;
  public final int permissionRequestCode;
  public boolean writable = true;

  public StoragePermissionCheck(Activity activity, String path) {
    this.activity = activity;
    this.noAccessMessageRes = R.string.text_no_access;
    // One request code is passed to both the permission request and the dialog's listener.
    this.permissionRequestCode = 10001;
    this.path = path;
  }

  @Override
  public Object doInBackground(Object[] args) {
    // A null path defaults to the primary external storage.
    if (this.path == null)
      this.path = StorageLocator.getExternalStorage(this.activity.getApplicationContext()).getPath();

    // First check if we even think we can write
    Context c = this.activity.getApplicationContext();
    // The root path has /emulated/legacy rewritten to /emulated/0, so a root of
    // /storage/emulated/legacy probes /storage/emulated/0/_.test_directory.
    FileHandle dir = AppHelper.openFileSource(AppHelper.openFileSource(path).getRootPath().replace("/emulated/legacy", "/emulated/0")+
            "/_.test_directory");
    boolean result = true;
    // Only absolute paths are probed; any other path leaves the result true.
    if (dir.getPath().startsWith("/")) {
      List<String> extSDs = new ArrayList<>();
      List<String> possibleRoots = new ArrayList<>();
      List<String> mounts = new ArrayList<>();
      List<String> mountsExclusions = new ArrayList<>();

      // Get mount points
      Context context = c.getApplicationContext();
      mounts.clear();
      // External storage first
      mounts.addAll(Arrays.asList(FileUtils.getStoragePaths(context, false)));
      // Fall back to the application's external files folders
      if (mounts.size() == 0) {
        // The fallback turns each app files folder into its volume root, such as
        // /storage/emulated/0/Android/data/<package>/files into /storage/emulated/0.
        File[] folders = context.getExternalFilesDirs("");
        for (File cFolder : folders) {
          if (cFolder != null) {
            String mPath = cFolder.getPath();
            String cPath = mPath.replace("/Android/data/" + context.getPackageName() + "/files", "");
            mounts.add(cPath);
          }
        }
      }

      // Find the mount point holding the test directory
      int index = -1;
      int j = 0;
      FileHandle cFile = dir;
      // The first mount that prefixes the test path wins. If none matches, no test is made and the
      // path counts as writable.
      for (String sdPath : mounts.toArray(new String[0])) {
        if (cFile.getPath().startsWith(sdPath)) {
          index = j;
          break;
        }
        j++;
      }

      if (index != -1) {
        // By default, we can write
        boolean writable = true;
        // Each step runs only while the earlier ones succeeded: existing-directory write access,
        // then creating the directory, then reading it back.
        if (cFile.canRead()) {
          writable = cFile.canWrite();
        }
        if (writable) {
          writable = cFile.mkdirs(false);
        }
        if (writable) {
          writable = cFile.canRead();
        }
        // Test file inside the test directory
        FileHandle file = FileFactory.create(cFile.getPath(), "_.test_file");
        if (writable) {
          // A null stream counts as failure. A write error after opening is ignored, and the
          // file's canWrite decides instead.
          OutputStream os = file.openOutputStream();
          writable = os != null;
          if (os != null) {
            try {
              os.write(0);
              os.close();
            } catch (IOException e) {
              // ignored
            }
          }
          if (writable) {
            writable = file.canWrite();
          }
          if (!writable) {
            cFile.canWrite();
          }
        }
        // Keep the result
        if ((writable ? !cFile.canWrite() : !writable) && index != -1) {
          result = false;
        }
      }
    }
    this.writable = result;

    return null;
  }

  @Override
  public void onPostExecute(Object result) {

    // Request permission to write to external storage
    if (!this.writable) {
      final int permCheck;
      // On SDK 30 and above, holding all-files access ends the handling here. Otherwise the
      // settings screen is opened only if the manifest requests MANAGE_EXTERNAL_STORAGE.
      if (AppHelper.isSdkAtLeast(30)) {
        if (Environment.isExternalStorageManager())
          return;
        // Try to get the all files access permission
        try {
          String[] perms = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
          for (String cPerm : perms) {
            if (cPerm.equals("android.permission.MANAGE_EXTERNAL_STORAGE")) {
              try {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + this.activity.getPackageName()));
                this.activity.startActivity(intent);
              }
              catch (Exception e) {
                // Try as if opening settings
                try {
                  // Falls back to the general all-files-access settings screen when the
                  // app-specific one cannot be opened.
                  Intent intent = new Intent(
                          Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                  this.activity.startActivity(intent);
                } catch (Exception e1) {
                  // No permission
                  Log.e("3c.ui", "Cannot gain permission " + cPerm);
                }
              }
              break;
            }
          }
        }
        catch (Exception e) {
          // Requested permissions not available
        }
      }
      // Try get the old read/write access
      permCheck = this.activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      // A runtime request is made only below SDK 29 or under legacy storage, and only if write
      // permission is not already granted. Otherwise the user gets a dialog that cannot be
      // dismissed by touch or back.
      if (permCheck != PackageManager.PERMISSION_GRANTED && (!AppHelper.isSdkAtLeast(29) || Environment.isExternalStorageLegacy())) {
        DrawableUtils.requestPermissions(this.activity,(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE }), this.noAccessMessageRes, this.permissionRequestCode);
      } else {
        Dialog dialog = new ConfirmDialog(this.activity,
                this.activity.getString(this.noAccessMessageRes, this.path),
              new PermissionListener(this.path, this.activity, this.permissionRequestCode, 1),
                false).alertDialog;
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
      }
    }
  }
}
