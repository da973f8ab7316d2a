/*
 * Immutable holder that keeps a reference to one Operation, set once in the constructor.
 */
package app.core;

public final class ValueHolder {
    public final Operation delegate;

    public ValueHolder(Operation delegate) {
        this.delegate = delegate;
    }
}
