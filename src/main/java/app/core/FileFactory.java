package app.core;

/**
 * Builds file paths and opens files of the app's file layer.
 */
public final class FileFactory {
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
}
