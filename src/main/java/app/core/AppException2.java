/*
 * Checked exception that carries a message and, optionally, the throwable that caused it.
 */
package app.core;

public final class AppException2 extends Exception {

    public AppException2(String message) {
        super(message);
    }

    public AppException2(String message, Throwable cause) {
        super(message, cause);
    }
}
