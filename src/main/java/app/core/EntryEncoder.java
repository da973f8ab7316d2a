/*
 * Encodes a value onto a DataWriter according to kind. Kind 1 expects a Map.Entry and writes its
 * key under KeyValueFields.keyField and its value under KeyValueFields.valueField. Every other
 * kind rejects the value with an AppException naming its class.
 */
package app.core;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

final public class EntryEncoder implements Encoder {
    public final int kind;

    public EntryEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public final void encode(Object value, Object output) throws IOException {
        switch (this.kind) {
            case 0: {
                DataWriter dataWriter = (DataWriter) output;
                // Kind 0 and any kind other than 1 always throw. value must be non-null here, or
                // getClass() throws NullPointerException instead.
                throw new AppException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
            }
            case 1: {
                Map.Entry entry = (Map.Entry) value;
                DataWriter dataWriter2 = (DataWriter) output;
                Charset charset = KeyValueFields.charset;
                // The key is always written before the value.
                dataWriter2.write(KeyValueFields.keyField, entry.getKey());
                dataWriter2.write(KeyValueFields.valueField, entry.getValue());
                return;
            }
            default: {
                DataWriter dataWriter = (DataWriter) output;
                throw new AppException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
            }
        }
    }
}
