/*
 * Cancellation handler that forwards the first cancellation cause to a KeyHolder and ignores every
 * later one.
 */
package app.core;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class OnceInvoker extends BaseRequest {
    public static final AtomicIntegerFieldUpdater<OnceInvoker> invokedUpdater =
            AtomicIntegerFieldUpdater.newUpdater(OnceInvoker.class, "_invoked");
    public final KeyHolder handler;
    private volatile int _invoked = 0;

    public OnceInvoker(KeyHolder handler) {
        this.handler = handler;
    }

    @Override
    public Object invoke(Object object) {
        // The argument must be a Throwable or null, and the result is always UnitValue.INSTANCE.
        handleCancel((Throwable)object);
        return UnitValue.INSTANCE;
    }

    @Override
    public void handleCancel(Throwable cause) {
        // compareAndSet changes _invoked from 0 to 1 only once. Later or concurrent callers find
        // 1, so the handler runs at most once.
        if (invokedUpdater.compareAndSet(this, 0, 1)) {
            handler.invoke(cause);
        }
    }
}
