package app.core;

/**
 * Builds file paths and opens files of the app's file layer.
 */
public final class FileFactory {
    // URI schemes whose paths may carry a "user@host:" part or an archive entry after ':'
    public static final String[] schemes = {"zip", "tar", "gzip", "gz", "apk", "jar", "file", "ftp", "ftps", "sftp", "smb"};

    public static String buildPath(String dir, String name) {
        if (dir.endsWith("/"))
            return dir + name;
        return dir + "/" + name;
    }

    public static String joinPath(String dir, String name) {
        return buildPath(dir, name);
    }

    public static FileHandle openFile(String dir, String name) {
        return AppHelper.openFileSource(buildPath(dir, name));
    }

    public static FileHandle openChild(String dir, String name) {
        return openFile(dir, name);
    }

    public static FileHandle create(String dir, String name) {
        return openFile(dir, name);
    }

    public static FileHandle resolve(String dir, String name) {
        return openFile(dir, name);
    }

    public static String createFile(String dir, String name) {
        return buildPath(dir, name);
    }

    public static FileHandle openFromUri(String uri, String name) {
        return openFile(uri, name);
    }
}
