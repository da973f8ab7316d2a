/*
 * Exposes one shared encoder instance. Loading the class creates a field key named "clientMetrics"
 * through FieldKey.create.
 */
package app.core;

public final class ClientMetricsEncoder implements ValueEncoder {
    public static final ClientMetricsEncoder INSTANCE = new ClientMetricsEncoder();

    static {
        FieldKey.create("clientMetrics");
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        StringUtils.checkValue(obj);
        EncoderContext context = (EncoderContext) obj2;
        throw null;
    }
}
