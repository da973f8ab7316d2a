/*
 * Wraps a single Toggleable in a final field set at construction.
 */
package app.core;

public final class HandleHolder {

    public final Toggleable delegate;

    public HandleHolder(Toggleable delegate) {
        this.delegate = delegate;
    }
}
