package lib3c;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import app.core.RootShell;

/**
 * The app's root helper: runs shell commands through a root shell (or a plain user shell) kept open
 * by RootShell, and offers the file operations the app needs on files it cannot reach itself.
 * The root shell is the setting {@link #rootShell}: a path, or a name looked up in the device's
 * system folders (the device's "su" by default). The system property "lib3c.root.shell" sets it.
 */
public final class lib3c_root {
	public static final String TAG = "3c.lib";

	/** Folders where a device keeps its su binary. */
	private static final String[] SU_FOLDERS = { "/system/bin", "/system/xbin", "/sbin", "/su/bin", "/system/sbin", "/vendor/bin", "/debug_ramdisk" };

	/** Setting: the root shell to start, a path or a binary name. */
	public static String rootShell = System.getProperty("lib3c.root.shell", "su");

	public static boolean rootAvailable = false;
	/** rootAvailable under the other names callers read. */
	public static boolean isRooted = false;
	public static boolean isRootAvailable = false;
	/** The root shell found for the setting, null when none. */
	public static String suPath = null;
	public static boolean pseudoShellActive = false;
	/** pseudoShellActive under the name the Kotlin code reads. */
	public static boolean isPrivileged = false;
	/** Output of the last root command, lines joined by newlines. */
	public static String lastRootOutput = null;

	/** The setting the last root check was made with; a changed setting is checked again. */
	private static volatile String checkedShell = null;
	private static Context appContext = null;
	private static final RootShell suShell = new RootShell();
	private static final RootShell userShell = new RootShell();

	private lib3c_root() {
	}

	public static void init(Context context) {
		if (context != null && appContext == null) {
			Context app = context.getApplicationContext();
			appContext = app != null ? app : context;
		}
	}

	public static Context getContext() {
		return appContext;
	}

	public static boolean isLibraryLoaded() {
		return appContext != null;
	}

	/**
	 * The path of the root shell the setting names, or null when there is none.
	 */
	public static String getRootShellPath() {
		String shell = rootShell;
		if (shell == null || shell.isEmpty()) return null;
		if (shell.indexOf('/') != -1) {
			return new File(shell).canExecute() ? shell : null;
		}
		for (String folder : SU_FOLDERS) {
			File f = new File(folder, shell);
			if (f.exists()) return f.getPath();
		}
		return null;
	}

	/**
	 * Checks once per root-shell setting whether the root shell starts and grants access.
	 */
	public static boolean checkRoot() {
		String shell = rootShell;
		if (shell == null || !shell.equals(checkedShell)) {
			synchronized (suShell) {
				if (shell == null || !shell.equals(checkedShell)) {
					suShell.close();
					rootAvailable = suShell.start("id", true);
					isRooted = isRootAvailable = rootAvailable;
					suPath = rootAvailable ? getRootShellPath() : null;
					checkedShell = shell;
					Log.i(TAG, "Root " + (rootAvailable ? "available" : "not available") + " through " + rootShell);
				}
			}
		}
		return rootAvailable;
	}

	public static boolean checkRoot(Context context) {
		init(context);
		return checkRoot();
	}

	public static boolean hasRoot() {
		return checkRoot();
	}

	public static ArrayList<String> runCommand(String command, boolean root) {
		return runCommand(0, command, root);
	}

	/**
	 * Runs one or more command lines in the root shell (root true) or the user shell.
	 *
	 * @param timeout in ms, 0 waits without limit
	 * @return the output lines, or null when the shell is not available or fails
	 */
	public static ArrayList<String> runCommand(int timeout, String command, boolean root) {
		if (root && !checkRoot()) return null;
		RootShell shell = root ? suShell : userShell;
		ArrayList<String> result = new ArrayList<>();
		synchronized (shell) {
			if (!shell.start(command, root)) return null;
			try {
				shell.execute(command.endsWith("\n") ? command : command + "\n", result, timeout);
			} catch (Exception e) {
				Log.e(TAG, "Failed to run " + command, e);
				shell.close();
				return null;
			}
		}
		if (root) lastRootOutput = join(result);
		return result;
	}

	/** Runs as root when root is available, else as the app. */
	private static ArrayList<String> run(String command) {
		return runCommand(command, checkRoot());
	}

	private static boolean ok(ArrayList<String> output) {
		return output != null && output.isEmpty();
	}

	public static ArrayList<String> runIptables(String arguments, boolean ip6) {
		return runCommand((ip6 ? "ip6tables " : "iptables ") + arguments, true);
	}

	public static String quote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	private static String join(ArrayList<String> lines) {
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			if (sb.length() != 0) sb.append('\n');
			sb.append(line);
		}
		return sb.toString();
	}

	// ---- reading

	public static boolean exists(String path) {
		if (path == null) return false;
		if (new File(path).exists()) return true;
		ArrayList<String> out = run("[ -e " + quote(path) + " ] && echo 1");
		return out != null && out.contains("1");
	}

	private static final String READ_FAILED = "SU_READ_FAILED";

	/** Lines of a file, read by the app or (root true) through the root shell; null when not read. */
	public static ArrayList<String> readLines(String path, boolean root) {
		if (!root) {
			try {
				ArrayList<String> lines = new ArrayList<>();
				java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader(path));
				try {
					String line;
					while ((line = reader.readLine()) != null) lines.add(line);
				} finally {
					reader.close();
				}
				return lines;
			} catch (Exception e) {
				return null;
			}
		}
		// a failed cat (missing or unreadable file) leaves the marker, so it is told from an empty file
		ArrayList<String> lines = runCommand("cat " + quote(path) + " 2>/dev/null || echo " + READ_FAILED, true);
		return lines == null || lines.contains(READ_FAILED) ? null : lines;
	}

	/** Content of a file through the shell; null when it cannot be read. */
	public static String readFile(String path, boolean root) {
		ArrayList<String> lines = root ? readLines(path, true) : runCommand("cat " + quote(path) + " 2>/dev/null", false);
		return lines == null ? null : join(lines);
	}

	/** Bytes of a file, read directly or through the root shell. */
	public static byte[] readFile(String path) {
		if (path == null) return null;
		try {
			InputStream in = new FileInputStream(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (Exception ignored) {
		}
		String text = readFile(path, true);
		return text == null ? null : text.getBytes();
	}

	/** Every file matching the shell pattern as "path:content" lines. */
	public static ArrayList<String> readFiles(String pattern) {
		return run("for f in " + pattern + "; do [ -f \"$f\" ] && echo \"$f:$(cat \"$f\" 2>/dev/null | tr '\\0' ' ')\"; done");
	}

	public static ArrayList<String> listDirectory(String path, boolean root) {
		return runCommand("ls -l -a -Q " + quote(path) + " 2>&1", root && checkRoot());
	}

	/** The "ls -l" line of one file, or null. */
	public static String listFile(String path) {
		ArrayList<String> out = run("ls -l -d -Q " + quote(path) + " 2>/dev/null");
		return out == null || out.isEmpty() ? null : out.get(0);
	}

	/** File type as FileNode.type: 2 folder, 3 file, 4 block, 5 char, 6 pipe, 7 socket, 1 unknown. */
	public static int getFileType(String path) {
		String line = listFile(path);
		if (line == null || line.isEmpty()) return 1;
		switch (line.charAt(0)) {
			case 'd': return 2;
			case 'l': return new File(path).isDirectory() ? 2 : 3;
			case 'b': return 4;
			case 'c': return 5;
			case 'p': return 6;
			case 's': return 7;
			case '-': return 3;
			default: return 1;
		}
	}

	public static String getCanonicalPath(String path, boolean root) throws java.io.IOException {
		if (!root) return new File(path).getCanonicalPath();
		ArrayList<String> out = runCommand("readlink -f " + quote(path), true);
		return out == null || out.isEmpty() || out.get(0).isEmpty() ? null : out.get(0);
	}

	// ---- changing

	public static boolean writeFile(String content, String path, boolean root) {
		String text = content.replace("\\", "\\\\").replace("%", "%%").replace("\n", "\\n");
		return ok(runCommand("printf " + quote(text) + " > " + quote(path), root));
	}

	public static boolean create(String path, boolean root) {
		return ok(runCommand("touch " + quote(path), root));
	}

	public static boolean mkdirs(String path) {
		return new File(path).mkdirs() || ok(run("mkdir -p " + quote(path)));
	}

	public static boolean createParentDirs(String path, boolean root) {
		String parent = new File(path).getParent();
		return parent == null || ok(runCommand("mkdir -p " + quote(parent), root));
	}

	public static boolean delete(String path, boolean recursive) {
		return ok(run((recursive ? "rm -rf " : "rm -f ") + quote(path)));
	}

	public static boolean move(String from, String to) {
		return new File(from).renameTo(new File(to)) || ok(run("mv " + quote(from) + " " + quote(to)));
	}

	public static boolean copy(String from, String to) {
		return ok(run("cp " + quote(from) + " " + quote(to)));
	}

	public static boolean canChmod() {
		return checkRoot() || pseudoShellActive;
	}

	public static boolean chmod(String mode, String path, boolean root, boolean recursive) {
		return ok(runCommand("chmod " + (recursive ? "-R " : "") + mode + " " + quote(path), root));
	}

	public static boolean chown(boolean root, boolean recursive, String uid, String gid, String path) {
		return ok(runCommand("chown " + (recursive ? "-R " : "") + uid + "." + gid + " " + quote(path), root));
	}

	public static boolean chcon(String context, String path) {
		return ok(runCommand("chcon " + context + " " + quote(path), true));
	}

	/**
	 * Remounts the file system holding the path read-write (rw true) or read-only.
	 */
	public static boolean remount(String path, boolean rw) {
		String mountPoint = "/";
		ArrayList<String> mounts = readLines("/proc/mounts", false);
		if (mounts != null) {
			for (String line : mounts) {
				String[] parts = line.split(" ");
				if (parts.length > 1 && (path.equals(parts[1]) || path.startsWith(parts[1].endsWith("/") ? parts[1] : parts[1] + "/"))
						&& parts[1].length() > mountPoint.length()) {
					mountPoint = parts[1];
				}
			}
		}
		return ok(runCommand("mount -o remount," + (rw ? "rw " : "ro ") + quote(mountPoint), true));
	}

	// ---- the same calls under the other names callers use

	public static void ensureLoaded(Context context) { init(context); }
	public static void ensureLoadedFromReceiver(Context context) { init(context); }
	public static void initService(android.app.Service service) { init(service); }
	public static void pseudoShellActive(android.app.Service service) { init(service); }
	public static Context getAppContext() { return getContext(); }
	public static Context l() { return getContext(); }
	public static boolean checkRootCached(Context context) { return checkRoot(context); }
	public static boolean initRoot() { return checkRoot(); }
	public static boolean isRooted() { return hasRoot(); }
	public static boolean p() { return hasRoot(); }
	public static ArrayList<String> C(String command, boolean root) { return runCommand(command, root); }
	public static ArrayList<String> runAsRoot(String command, boolean root) { return runCommand(command, root); }
	public static ArrayList<String> q(String arguments, boolean ip6) { return runIptables(arguments, ip6); }
	public static ArrayList<String> rootDenied(String path, boolean root) { return readLines(path, root); }
	public static ArrayList<String> glob(String pattern) { return readFiles(pattern); }
	public static boolean fileExists(String path) { return exists(path); }
	public static boolean h(String content, String path, boolean root) { return writeFile(content, path, root); }
	public static boolean I(String path) { return create(path, true); }
	public static boolean t(String path) { return mkdirs(path); }
	public static boolean A(String path, boolean recursive) { return delete(path, recursive); }
	public static boolean deleteFile(String path, boolean recursive) { return delete(path, recursive); }
	public static boolean g(String from, String to) { return copy(from, to); }
	public static boolean e(String mode, String path, boolean root, boolean recursive) { return chmod(mode, path, root, recursive); }
	public static boolean setPermissions(String mode, String path, boolean root, boolean recursive) { return chmod(mode, path, root, recursive); }
	public static boolean f(boolean root, boolean recursive, String uid, String gid, String path) { return chown(root, recursive, uid, gid, path); }
	public static boolean c(String context, String path) { return chcon(context, path); }
	public static boolean y(String path, boolean rw) { return remount(path, rw); }
	public static boolean setSystemWritable(String path, boolean rw) { return remount(path, rw); }
}
