/*
 * Root task that turns off the allowSystemAPK preference, then removes the ccc71.at.system APK,
 * its dalvik-cache dex files and its /data/data folder. doWork finds the APK and deletes it, and
 * onPostExecute reports back to the install helper activity and closes it. If the package is still
 * registered afterwards, the result carries a "reboot" intent.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import lib3c.lib3c_root;
import lib3c.ui.install_helper.lib3c_install_helper;

/**
 * Removes the system companion APK, its dalvik cache and its data folder.
 */
public final class InstallSystemApkTask extends ProgressTask {
  
  public final lib3c_install_helper installHelper;
  
  public InstallSystemApkTask(lib3c_install_helper form, Object context, String filename) {
    super(context, filename, 2131231056, true, true);
    this.installHelper = form;
  }
  
  @Override
  public void doWork() {
    int installState = lib3c_install_helper.installState;
    PreferenceEditor e = AppHelper.newEditor();
    // Committed before any deletion, so the preference is off even if a later root call fails.
    e.putBoolean("allowSystemAPK", false);
    AppHelper.commitEditor(e);
    MagiskHelper installer = new MagiskHelper(installHelper);
    ApplicationInfo ai = AppInfoUtils.getApplicationInfo2(installer.context, "ccc71.at.system");
    // The installed package's sourceDir is preferred, and the resolved system path is used only
    // when the package is not found.
    String file = (ai != null) ? ai.sourceDir : null;
    if (file == null) {
      file = installer.resolveSystemPath("ccc71.at.system", "ATSystem.apk");
    }
    if (AppHelper.openFileSource(file).canRead()) {
      String mnt = installer.toMountPath(file);
      // A mount path that cannot be read falls back to the original file path.
      if (!AppHelper.openFileSource(mnt).canRead())
        mnt = file;
      
      // Files under /system need the system area made writable around the delete, and it is set
      // back to read-only afterwards.
      if (mnt.startsWith("/system")) {
        lib3c_root.setSystemWritable(file, true);
        lib3c_root.deleteFile(file, false);
        lib3c_root.setSystemWritable(file, false);
      }
      else
        lib3c_root.deleteFile(mnt, false);
      
      // delete dalvik cache version, if found
      String cache = "/data/dalvik-cache/" + AppHelper.getArch() + "/";
      lib3c_root.deleteFile(cache + file.replaceAll("/", "@").substring(1) + "@classes.dex", true);
      cache = "/data/dalvik-cache/" + AppHelper.getArch() + "/";
      lib3c_root.deleteFile(cache + file.replaceAll("/", "@").substring(1) + AppInfoUtils.classesDexPath, true);
      
      lib3c_root.deleteFile("/data/data/".concat("ccc71.at.system"), true);
    }
  }
  
  @Override
  public void onPostExecute(Void v) {
    super.onPostExecute(v);
    
    // The package is queried again after deletion. Still finding it means the removal takes effect
    // only after a reboot.
    ApplicationInfo ai = AppInfoUtils.getApplicationInfo2(context, "ccc71.at.system");
    if (ai != null) {
      installHelper.setResult(Activity.RESULT_OK, (new Intent("reboot")));
    }
    else {
      installHelper.setResult(Activity.RESULT_OK);
    }
    installHelper.finish();
  }
}
