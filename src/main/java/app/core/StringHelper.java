package app.core;

/**
 * String building shortcuts.
 */
public final class StringHelper {

    /**
     * Appends value then end to the builder and returns the whole text.
     */
    public static String concat(String prefix, int value) {
        return prefix + value;
    }

    public static StringBuilder builderOf(String start, String next) {
        return new StringBuilder(start).append(next);
    }

    public static String concat(StringBuilder builder, String value, String end) {
        return builder.append(value).append(end).toString();
    }
}
