/*
 * Encodes a CacheSizeInfo into an EncoderContext as two fields: the current cache size under tag 1
 * and the maximum cache size under tag 2. The keys are built once, statically, and shared through
 * the single INSTANCE.
 */
package app.core;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;

public final class CacheSizeEncoder implements Encoder {
    public static final CacheSizeEncoder INSTANCE = new CacheSizeEncoder();

    public static final FieldKey currentCacheSizeBytesKey;
    public static final FieldKey maxCacheSizeBytesKey;

    static {
        BillingResultBuilder b = BillingResultBuilder.newBuilder();
        b.tag = 1;
        ProtoFieldTag tag = b.build();
        // Each key gets an unmodifiable copy of a one-entry map from ProtoField.class to its tag,
        // so later changes to the local map don't reach the key.
        HashMap map = new HashMap<>();
        map.put(ProtoField.class, tag);
        currentCacheSizeBytesKey = new FieldKey("currentCacheSizeBytes", Collections.unmodifiableMap(new HashMap<>(map)));
        BillingResultBuilder b1 = BillingResultBuilder.newBuilder();
        b1.tag = 2;
        ProtoFieldTag tag1 = b1.build();
        HashMap map1 = new HashMap<>();
        map1.put(ProtoField.class, tag1);
        maxCacheSizeBytesKey = new FieldKey("maxCacheSizeBytes", Collections.unmodifiableMap(new HashMap<>(map1)));
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        CacheSizeInfo info = (CacheSizeInfo) obj;
        EncoderContext context = (EncoderContext) obj2;
        context.add(currentCacheSizeBytesKey, info.currentCacheSizeBytes);
        context.add(maxCacheSizeBytesKey, info.maxCacheSizeBytes);
    }
}
