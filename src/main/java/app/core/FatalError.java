/*
 * Error subclass with a message and an optional cause; it is unchecked and passes through catch
 * (Exception) blocks.
 */
package app.core;

public final class FatalError extends Error {
    public FatalError(String string) {
        super(string);
    }

    public FatalError(String string, Throwable cause) {
        super(string, cause);
    }
}
