/*
 * Writes a startup script supplied by a subclass into a root init directory and reports whether it
 * is in place. The directory is chosen once and cached in static fields, preferring /su/su.d when
 * readable over /system/etc/init.d. installScript writes the content to a temp file, then uses
 * root to copy it, make it executable and delete the temp. The target is remounted writable only
 * for the system directory.
 */
package app.core;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import lib3c.lib3c_root;

public abstract class ScriptInstaller {
  /**
   * Path of the installed startup script
   */
  public final String scriptPath;

  public final Context context;

  /**
   * Constructor
   *
   * @param context The application context
   */
  public ScriptInstaller(Context context) {
    this.context = context;
    // Calls getInitDirectory, giving for example /su/su.d/99_at_fw when su.d is readable.
    this.scriptPath = getInitDirectory() + "99_at_fw";
  }


  public static Boolean usesSuDirectory = false;
  public static String initDirectory = null;


  public static String getInitDirectory() {
    // Resolved only on the first call; later calls reuse the cached path and usesSuDirectory even
    // if the filesystem changes.
    if (initDirectory == null) {
      if (AppHelper.openFileSource("/su/su.d").canRead()) {
        initDirectory = "/su/su.d/";
        usesSuDirectory = true;
      }
      else {
        initDirectory = "/system/etc/init.d/";
        usesSuDirectory = false;
      }
    }
    return initDirectory;
  }

  public static final Object lock = new Object();

  public abstract String getScriptContent();

  public final boolean installScript() {
    String content = getScriptContent();

    // The static lock keeps concurrent installs from sharing the same temp file at once.
    synchronized (lock) {
      // A null script skips writing, but the readability and root check below still run.
      if (content != null) {
        /* write script to internal storage */
        try {
          File temp = new File(context.getApplicationInfo().dataDir + "/at_script.tmp");
          BufferedWriter scriptWriter = new BufferedWriter(new FileWriter(temp), 256);
          try {
            scriptWriter.write(content);
          }
          finally {
            scriptWriter.close();
          }

          /* copy script to the init directory */
          if (!usesSuDirectory) {
            lib3c_root.remount(scriptPath, true);
          }
          lib3c_root.copy(temp.getAbsolutePath(), scriptPath);
          lib3c_root.chmod("755", scriptPath, false, true);
          lib3c_root.deleteFile(temp.getAbsolutePath(), false);
          if (!usesSuDirectory) {
            lib3c_root.remount(scriptPath, false);
          }
        }
        catch (IOException e) {
          // Ignore
        }
      }
    }

    // true if the script file is in place and root is available
    return AppHelper.openFileSource(scriptPath).canRead() && lib3c_root.isRootAvailable;
  }
}
