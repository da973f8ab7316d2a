/*
 * Writes one value into a ValueSink, choosing the sink method by the kind fixed at construction.
 */
package app.core;

import java.io.IOException;

public final class ValueConsumer implements ItemWriter {
    public final int kind;

    public ValueConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object obj, Object obj2) throws IOException {
        // Kind 0 casts the value to String and calls add; any other kind casts it to Boolean and
        // calls addBoolean, so a value of the wrong type throws ClassCastException.
        switch (this.kind) {
            case 0:
                String str = (String) obj;
                ((ValueSink) obj2).add(str);
                return;
            default:
                Boolean bool = (Boolean) obj;
                ((ValueSink) obj2).addBoolean(bool);
                return;
        }
    }
}
