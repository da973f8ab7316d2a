package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;

import lib3c.lib3c_root;
import lib3c.ui.install_helper.lib3c_install_helper;

public final class MagiskHelper {

	/**
	 * Null means detection has not run yet; once set, detectModulePath reuses the cached result.
	 */
	public static Boolean magiskDetected;
	/**
	 * Default module location, overwritten by detectModulePath with the folder actually found.
	 */
	public static String modulePath = "/magisk/3c";
	public final String[] magiskPaths = {"/sbin/.magisk/img", "/magisk"};
	public final Context context;

	/**
	 * Magisk helper
	 *
	 * @param helper the install helper providing the application context
	 */
	public MagiskHelper(final lib3c_install_helper helper) {
		context = helper.getApplicationContext();
	}

	/**
	 * Convert a system-relative filename to the actual filename inside the Magisk module,
	 * when the module is available.
	 *
	 * @param to the system path
	 */
	public final String toMountPath(final String to) {
		String filename;

		if (isModuleInstalled()) {
			FileHandle magiskFile;
			// Media files go through /cache/magisk_mount when that folder is readable, otherwise
			// through the module folder like every other path.
			if (to.startsWith("/system/media/")) {
				magiskFile = AppHelper.openFileSource("/cache/magisk_mount");
				if (magiskFile.canRead()) {
					filename = "/cache/magisk_mount" + to;
				} else {
					// Example: modulePath "/magisk/3c" and "/system/fonts/a.ttf" give
					// "/magisk/3c/system/fonts/a.ttf".
					filename = new StringBuilder(modulePath).append(to).toString();
				}
			} else {
				filename = new StringBuilder(modulePath).append(to).toString();
			}
		}
		else {
			// Without a module the system path is used as is.
			filename = to;
		}

		return filename;
	}

	/**
	 * Install a file to the system partition, or into the Magisk module when one is available
	 *
	 * @param from the file to install
	 * @param to   the destination system path
	 * @return true on success
	 */
	public final boolean installFile(String from, final String to) {
		boolean result = true;

		// allow reading file to install
		lib3c_root.e("644", from, true, false);

		// Install into the Magisk module when available, otherwise directly to /system
		boolean installedAsModule = isModuleInstalled();
		String filename;
		if (installedAsModule) {
			// use module path
			filename = toMountPath(to);
		}
		else {
			// remount RW needed to create file
			lib3c_root.y(to, true);
			filename = to;
		}

		// Setup final names
		final FileHandle final_file = AppHelper.openFileSource(filename).getAbsoluteFile();
		boolean isnew = true;

		// The boolean result of this call is not counted in the returned result.
		lib3c_root.A(filename, false);

		// Create it if it doesn't exist
		if (final_file.canRead()) {
			isnew = false;
		}
		else {
			((FileNode) final_file).createFile();
		}

		// Copy destination
		result &= lib3c_root.g(from, filename);

		// set SELinux label
		lib3c_root.c("u:object_r:system_file:s0", filename);

		// Change permissions
		result &= lib3c_root.e("644", filename, true, false);

		// Change owner
		result &= lib3c_root.f(true, false, String.valueOf(0), String.valueOf(0), filename);

		// Restore
		final String folder = final_file.getPath().substring(0, final_file.getPath().lastIndexOf('/'));
		if (!folder.equals("/system")) {
			if (isnew) {
				// Change new folder permissions
				result &= lib3c_root.e("755", folder, true, false);
				result &= lib3c_root.f(true, false, String.valueOf(0), String.valueOf(0), folder);
			}
		}
		// remount RO if needed
		if (!installedAsModule) lib3c_root.y(filename, false);

		return result;
	}

	/**
	 * Detect Magisk and the location of the 3c module
	 *
	 * @return true if Magisk was found
	 */
	public final boolean detectModulePath() {
		// The search runs once per process; the first readable location wins and fixes modulePath.
		if (magiskDetected == null) {
			// Search default locations
			for (String magiskPath : magiskPaths) {
				boolean canRead = AppHelper.openFileSource(magiskPath).canRead();
				// A failed earlier candidate stores false, so the cache can hold false even when a
				// later check would succeed.
				magiskDetected = canRead;
				if (canRead) {
					modulePath =  magiskPath + "/3c";
					return canRead;
				}
			}
			// Magisk data folder
			if (AppHelper.openFileSource("/data/adb/magisk").canRead()) {
				modulePath =  "/data/adb/modules/3c";
				magiskDetected = true;
				return true;
			}
			// Otherwise look for a mounted Magisk modules folder
			ArrayList<String> mounts = lib3c_root.C("mount", true);
			if (mounts != null) {
				for (String mount : mounts) {
					if (mount.contains("magisk/modules")) {
						// The third space-separated field of a mount line is taken as the mount
						// point.
						String[] mountInfos = mount.split(" ");
						if (mountInfos.length > 2) {
							modulePath =  mountInfos[2] + "/3c";
							boolean canRead = AppHelper.openFileSource(mountInfos[2]).canRead();
							magiskDetected = canRead;
							// Only the first matching mount line is checked.
							return canRead;
						}
					}
				}

			}
		}
		// If nothing matched and no location was tested, magiskDetected stays null and false is
		// returned.
		return magiskDetected != null ? magiskDetected : false;
	}

	/**
	 * Test if Magisk 3c module exists and create it if it doesn't
	 *
	 * @return true if everything is ready
	 */
	public final boolean isModuleInstalled() {
		boolean result = false;

		if (detectModulePath()) {
			// Magisk module already installed?
			FileHandle magiskDir = AppHelper.openFileSource(modulePath);
			// The module is ready only when the folder, module.prop and auto_mount are all
			// readable.
			if (detectModulePath() && magiskDir.canRead() && AppHelper.openFileSource(modulePath + "/module.prop").canRead() && AppHelper.openFileSource(modulePath + "/auto_mount").canRead()) {
				return true;
			}

			// Create module dir
			result = lib3c_root.t(modulePath);

			// Create automount flag
			String autoMount = "template:1400";
			result &= lib3c_root.I(modulePath + "/auto_mount");

			// Create module prop information
			String moduleProp = "id=3c\n" +
					"name=3C Magisk Helper\n" +
					"version=1.0\n" +
					"versionCode=1\n" +
					"author=3c\n" +
					"description=3C Magisk Module, used to systemlessly install system helper APK, boot animation, custom fonts, modify build.prop, thermal.conf, disable MP deamon, disable system apps and on older Android versions, remove external SD protection.  - " +
					"WARNING: If module is disabled, the app will not complain and changes will not actually apply!\n"+
					"support=https://support.example/thread\n"+
					"donate=https://www.paypal.com/donate?hosted_button_id=YOUR_BUTTON_ID\n" +
					autoMount;
			result &= lib3c_root.h(moduleProp, modulePath + "/module.prop", true);

			// Installation script
			String installSh = "AUTOMOUNT=true\n" +
					"PROPFILE=false\n" +
					"REPLACE=\"\n" +
					"\"\n";
			result &= lib3c_root.h(installSh, modulePath + "/config.sh", true);

			// Add Magisk Tree permissions
			result &= lib3c_root.e("755", modulePath, true, false);
			result &= lib3c_root.e("644", modulePath + "/auto_mount", true, false);
			result &= lib3c_root.e("644", modulePath + "/module.prop", true, false);
		}

		return result;
	}

	/**
	 * Get destination system path from source file path
	 *
	 * @param to the source for which we need the path
	 * @return the new destination path
	 */
	public final String resolveSystemPath(String packageName, String to) {
		if (packageName != null) {
			ApplicationInfo info = AppInfoUtils.getApplicationInfo2(context, packageName);
			// Apps installed on the system but not updated keep their current APK path.
			if (info != null && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
				// not an updated system app: use its current location
				final String sourceApkPath = AppInfoUtils.getSourceApkPath(info);
				return sourceApkPath;
			}
		}

		String filename;
		// system app
		int start = to.lastIndexOf('/');
		if (start != -1) filename = to.substring(start + 1);
		else filename = to;

		int end = filename.lastIndexOf('.');
		if (end != -1) filename = filename.substring(0, end);

		// storage partition field
		String partition = "/system";

		// Install as APK
		StringBuilder sb = new StringBuilder();
		// The file name of "to" is appended after the folder, so with the example above the path
		// becomes "/system/priv-app/Foo/Foo.apk".
		sb.append(partition).append("/priv-app").append("/").append(filename).append("/");
		sb.append(to.substring(to.lastIndexOf('/') + 1));

		return sb.toString();
	}
}
