/*
 * A job whose handlesException returns false for every throwable, so it handles none.
 */
package app.core;

public final class NonRetryableExceptionHandler extends JobBase {
    public NonRetryableExceptionHandler(ParentJob handler) {
        super(handler);
    }

    @Override
    public boolean handlesException(Throwable e) {
        return false;
    }
}
