package app.core;

/**
 * String building helpers.
 */
public final class StringUtils2 {
    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String joinParts(String a, int b, String c) {
        return a + b + c;
    }

    public static StringBuilder newBuilder(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static StringBuilder builderOf(String a, String b) {
        return newBuilder(a, b);
    }
}
