/*
 * Singleton encoder that writes a MetricsBundle's storageMetrics value under a field descriptor
 * named storageMetrics, which carries protocol tag 1.
 */
package app.core;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;

public final class StorageMetricsEncoder implements Encoder {
    public static final StorageMetricsEncoder INSTANCE = new StorageMetricsEncoder();
    public static final FieldInfo STORAGE_METRICS;

    static {
        ProtoTagBuilder builder = ProtoTagBuilder.builder();
        builder.tag = 1;
        ProtoTag tag = builder.build();
        // The annotation map is copied and wrapped unmodifiable, and no other reference to the
        // copy exists, so the descriptor's annotations stay fixed.
        HashMap hashMap = new HashMap<>();
        hashMap.put(ProtoAnnotation.class, tag);
        STORAGE_METRICS = new FieldInfo("storageMetrics", Collections.unmodifiableMap(new HashMap<>(hashMap)));
    }

    /**
     * Both arguments are cast: obj must be a MetricsBundle and obj2 an EncoderContext, or the call
     * throws ClassCastException.
     */
    @Override // app.core.Encoder
    public final void encode(Object obj, Object obj2) throws IOException {
        ((EncoderContext) obj2).add(STORAGE_METRICS, ((MetricsBundle) obj).storageMetrics);
    }
}
