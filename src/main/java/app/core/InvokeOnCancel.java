/*
 * Adapts a KeyHolder into a CancelHandler. invoke casts its argument to Throwable, hands it to the
 * holder and returns UnitValue.INSTANCE. toString shows the holder's class name and this object's
 * address.
 */
package app.core;

public final class InvokeOnCancel extends CancelHandler {
    public final KeyHolder callback;

    public InvokeOnCancel(KeyHolder keyHolder) {
        this.callback = keyHolder;
    }

    @Override
    public final Object invoke(Object obj) {
        this.callback.invoke((Throwable) obj);
        return UnitValue.INSTANCE;
    }

    @Override
    public final String toString() {
        return "InvokeOnCancel[" + this.callback.getClass().getSimpleName() + "@" + DebugUtils.hexAddress(this) + "]";
    }
}
