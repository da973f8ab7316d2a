/*
 * A Toggleable with fixed state: it always reports inactive, returns the delegate given at
 * construction, and keeps Object's default toString.
 */
package app.core;

public final class FixedDelegateHolder implements Toggleable {
    public final ConstantResult delegate;

    public FixedDelegateHolder(ConstantResult delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final ConstantResult getState() {
        return this.delegate;
    }

    @Override
    public final String toString() {
        return super.toString();
    }
}
