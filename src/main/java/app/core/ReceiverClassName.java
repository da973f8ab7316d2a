/*
 * Bound reference whose typeName reports the receiver's runtime simple class name.
 */
package app.core;

public final class ReceiverClassName extends BoundReference {
    public ReceiverClassName(Object obj) {
        super(obj);
    }


    public final String typeName() {
        return this.receiver.getClass().getSimpleName();
    }


}
