/*
 * Restores exported settings from a content Uri as a background progress task. doWork copies the
 * stream into a zip in the cache directory and extracts it. It then unpacks the inner internal
 * archive into the app's data directory and the data archive into the storage directory. When the
 * archive came from another package name, stored directory paths are rewritten to the current one.
 * doWork sets imported only after a successful extraction, and onPostExecute reads it to show
 * either a confirmation dialog or a failure toast.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import ccc71.nm.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lib3c.lib3c_root;
import lib3c.ui.settings.fragments.lib3c_help_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

public final class ImportSettingsTask extends ProgressTask {
  public boolean imported;
  public final ProcessHolder activity;

  public ImportSettingsTask(ProcessHolder request, Activity ctx) {
    super(ctx, R.string.importing_settings, R.drawable.box_in, false);
    activity = request;
  }


  @Override
  public final void doWork() {
    // activity.intent and activity.stream are cast to the settings screen and the source Uri, so
    // storing any other types there fails at these casts.
    Context ctx = ((lib3c_ui_settings) activity.intent).getApplicationContext();
    String dirData = ctx.getCacheDir().getPath();
    // The archive is staged as content.zip in the cache directory and deleted at the end of doWork
    // whatever happens.
    String fileZip = StringUtils.concatPath(dirData, "/content.zip");

    // first save input stream to zip
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new BufferedInputStream(ctx.getContentResolver().openInputStream((Uri) activity.stream));
      out = new BufferedOutputStream(new FileOutputStream(fileZip));
      byte[] buffer = new byte[1024 * 1024];
      int size;
      while ((size = in.read(buffer)) != -1) {
        out.write(buffer, 0, size);
      }
      // Closing here flushes the output; the finally block closes both again, which also covers
      // the path where the copy threw.
      out.close();
      in.close();
    }
    catch (Exception e) {
      // Ignore
    }
    finally {
      if (out != null) {
        try {
          out.close();
        }
        catch (IOException e) {
          // Ignore
        }
      }
      if (in != null) {
        try {
          in.close();
        }
        catch (IOException e) {
          // Ignore
        }
      }
    }

    // Only a result other than -1 counts as success; otherwise imported stays false and only the
    // staged zip is removed.
    int result = FileUtils.extractZip(ctx, fileZip, "", dirData);
    if (result != -1) {
      // if package id different from previous, trigger the move
      String pkg = ctx.getPackageName();
      String fileData = FileFactory.joinPath(dirData, "toolbox_internal.zip");
      // If the internal archive has no entry named after this package, it came from another
      // package, and its first entry name is taken as the source package.
      if (!AppHelper.openFileSource("zip://" + fileData + ":" + pkg).canRead()) {
        // need to restore package names
        FileHandle files[] =  AppHelper.openFileSource("zip://" + fileData).listFiles();
        String list[] = null;
        if (files != null) {
          list = new String[files.length];
          int i = 0;
          for (FileHandle file : files) {
            list[i] = file.getName();
            i++;
          }
        }
        else {
          list = new String[]{};
        }
        // With an empty or unlistable archive, pkg keeps the current package name.
        if (list.length > 0) {
          pkg = list[0];
        }
      }

      // extract the internal settings into the data directory
      FileUtils.extractZip(ctx, fileData, pkg,
          AppHelper.openFileSource(ctx.getApplicationInfo().dataDir).getRootPath());
      lib3c_root.deleteFile(fileData, false);

      fileData = FileFactory.joinPath(dirData, "toolbox_data.zip");
      FileUtils.extractZip(ctx, fileData, pkg,
          FileFactory.joinPath(StorageLocator.getStorageDirectory(ctx), ctx.getPackageName()));
      lib3c_root.deleteFile(fileData, false);

      // force reload of preferences
      AppHelper.initPreferences(ctx);
      AppHelper.getPreferences().reload();

      // Fix the storage location to match the new package name
      if (!pkg.equals(ctx.getPackageName())) {
        String filePath = AppHelper.getDataDirectory(ctx);
        if (filePath != null && filePath.contains(pkg) && !filePath.contains(ctx.getPackageName())) {
          // update data dir as it needs restore
          filePath = filePath.replace(pkg, ctx.getPackageName());
          AppHelper.setDataDirectory(filePath);
        }

        filePath = AppHelper.getBackupLocation();
        if (filePath != null && filePath.contains(pkg) && !filePath.contains(ctx.getPackageName())) {
          // update backup dir, too
          filePath = filePath.replace(pkg, ctx.getPackageName());
          AppHelper.setBackupLocation(ctx, filePath);
        }

        filePath = AppHelper.getSecondaryBackupLocation();
        if (filePath != null && filePath.contains(pkg) && !filePath.contains(ctx.getPackageName())) {
          // update 2nd backup dir, too
          filePath = filePath.replace(pkg, ctx.getPackageName());
          PreferenceEditor editor = AppHelper.newEditor();
          editor.putCached(ctx.getString(R.string.PREFSKEY_SECONDARY_BACKUP_LOCATION), filePath);
          AppHelper.commitEditor(editor);
        }
      }

      // Runs even when the package did not change, in which case both names passed are equal.
      UiHelper.createSettingsProvider().updateImportedSettings(ctx, pkg, ctx.getPackageName());

      imported = true;
    }

    lib3c_root.deleteFile(fileZip, false);
  }

  @Override
  public final void onPostExecute(Void v) {
    super.onPostExecute(v);

    // The fragment may be detached or its activity finishing, and then no feedback is shown at
    // all.
    Activity ctx = ((lib3c_help_fragment) activity.process).getActivity();
    if (ctx != null && !ctx.isFinishing()) {
      if (imported) {
        new ConfirmDialog(ctx, ((lib3c_help_fragment) activity.process).getString(R.string.imported_settings), new ExitHandler(), false);
      }
      else {
        CommonUtils.showToastRes(ctx, R.string.text_op_failed);
      }
    }
  }
}
