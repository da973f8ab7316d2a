/*
 * An unchecked binding failure. The Parcel form appends the reply's data position and size, and
 * the int form ignores its argument and leaves the message null.
 */
package app.core;

import android.os.Parcel;

public final class ServiceBindException extends RuntimeException {
    public ServiceBindException(String message, Parcel reply) {
        super(message + " Parcel: pos=" + reply.dataPosition() + " size=" + reply.dataSize());
    }

    public ServiceBindException(String message) {
        super(message);
    }

    public ServiceBindException() {
        super("Failed to bind to the service.");
    }

    public ServiceBindException(int ignored) {
    }

    public ServiceBindException(String message, Throwable cause) {
        super(message, cause);
    }
}
