/*
 * Base class whose builder factory presets DEFAULT priority and whose toString formats the backend
 * name, priority and extras. toString casts this, so every instance must be a
 * TransportContextImpl.
 */
package app.core;

import android.util.Base64;

public abstract class TransportContext {

    public static TransportContextBuilder newBuilder() {
        TransportContextBuilder builder = new TransportContextBuilder();
        builder.setPriority(Priority.DEFAULT);
        return builder;
    }

    /** Transport Context display representation. */
    @Override
    public final String toString() {
        TransportContextImpl impl = (TransportContextImpl) this;
        // Null extras print as an empty string, giving "TransportContext(b, p, )". NO_WRAP keeps
        // the Base64 text on one line.
        String extras = impl.extras == null ? "" : Base64.encodeToString(impl.extras, Base64.NO_WRAP);
        return "TransportContext("
                + impl.backendName
                + ", "
                + impl.priority
                + ", "
                + extras
                + ")";
    }
}
