/*
 * Unchecked exception that carries a message and, when given, a cause.
 */
package app.core;

public final class AppException extends RuntimeException {
    public AppException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppException(String message) {
        super(message);
    }
}
