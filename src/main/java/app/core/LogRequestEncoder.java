/*
 * Encoder that writes a BatchedLogRequest's list of log requests into the encoder context under
 * the single logRequest field.
 */
package app.core;

import java.io.IOException;
import java.util.List;

public final class LogRequestEncoder implements Encoder {


    public static final LogRequestEncoder INSTANCE = new LogRequestEncoder();
    public static final FieldKey LOG_REQUEST_FIELD = FieldKey.of("logRequest");


    @Override
    public final void accept(Object obj, Object obj2) throws IOException {
        // Both arguments are cast, so any other types throw ClassCastException.
        List list = ((BatchedLogRequest) obj).logRequests;
        ((EncoderContext) obj2).add(LOG_REQUEST_FIELD, list);
    }
}
