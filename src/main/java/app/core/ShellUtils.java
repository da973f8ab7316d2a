package app.core;

import java.util.ArrayList;

import lib3c.lib3c_root;

/**
 * Plain reads of small system files (such as /proc entries) by the app itself.
 */
public final class ShellUtils {
    /** Lines of a file; an empty array when it cannot be read. */
    public static String[] readLines(String path) {
        ArrayList<String> lines = lib3c_root.readLines(path, false);
        return lines == null ? new String[0] : lines.toArray(new String[0]);
    }

    /** Whole text of a file, lines joined by '\n'; null when it cannot be read. */
    public static String readText(String path) {
        ArrayList<String> lines = lib3c_root.readLines(path, false);
        return lines == null ? null : String.join("\n", lines);
    }
}
