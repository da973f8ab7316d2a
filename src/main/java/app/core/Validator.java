package app.core;

/**
 * Null and equality checks.
 */
public final class Validator {
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static void requireNonNull(Object value) {
        if (value == null) throw new NullPointerException();
    }

    public static void requireNonNullParameter(Object value, String name) {
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }

    public static void requireNonNullValue(Object value, String expression) {
        if (value == null) throw new NullPointerException(expression + " must not be null");
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        requireNonNullValue(value, expression);
    }
}
