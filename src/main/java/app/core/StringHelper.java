package app.core;

/**
 * String building shortcuts.
 */
public final class StringHelper {

    /**
     * Appends value then end to the builder and returns the whole text.
     */
    public static String concat(StringBuilder builder, String value, String end) {
        return builder.append(value).append(end).toString();
    }
}
