package app.core;

/**
 * String building helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) sb.append(part);
        return sb.toString();
    }

    /** Appends the parts to sb. */
    public static StringBuilder appendAll(StringBuilder sb, Object... parts) {
        for (Object part : parts) sb.append(part);
        return sb;
    }

    /** sb + value + suffix as a string. */
    public static String appendInt(StringBuilder sb, int value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    /** sb + value + suffix as a string. */
    public static String appendAndBuild(StringBuilder sb, Object value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    /** The path with the suffix added unless it already ends with it. */
    public static String appendSuffix(String path, String suffix) {
        return path.endsWith(suffix) ? path : path + suffix;
    }

    /** dir joined with name, without a doubled "/". */
    public static String concatPath(String dir, String name) {
        if (dir.endsWith("/") && name.startsWith("/")) return dir + name.substring(1);
        return dir + name;
    }
}
