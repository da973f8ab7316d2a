/*
 * Builds a registry once at class load, mapping seven classes to their encoder singletons,
 * together with DefaultEncoders.FALLBACK. Registrations go into one map while a second map stays
 * empty. Both are copied into fresh HashMaps before being handed to the TimerWrapper constructor.
 */
package app.core;

import java.util.HashMap;

public abstract class TypeRegistry {
    public static final TimerWrapper registry;

    static {
        HashMap hashMap = new HashMap();
        HashMap hashMap2 = new HashMap();
        FallbackEncoder fallback = DefaultEncoders.FALLBACK;
        // Each class is put into the first map and removed from the second, so no class sits in
        // both.
        hashMap.put(TypeRegistry.class, ClientMetricsEncoder.INSTANCE);
        hashMap2.remove(TypeRegistry.class);
        hashMap.put(AdRequestConfig.class, AdRequestConfigEncoder.INSTANCE);
        hashMap2.remove(AdRequestConfig.class);
        hashMap.put(MetricsEntry.class, MetricsEntryEncoder.INSTANCE);
        hashMap2.remove(MetricsEntry.class);
        hashMap.put(MetricsGroup.class, MetricsGroupEncoder.INSTANCE);
        hashMap2.remove(MetricsGroup.class);
        hashMap.put(TimedValue.class, TimedValueEncoder.INSTANCE);
        hashMap2.remove(TimedValue.class);
        hashMap.put(ValueHolder.class, ValueHolderEncoder.INSTANCE);
        hashMap2.remove(ValueHolder.class);
        hashMap.put(LongPair.class, LongPairEncoder.INSTANCE);
        hashMap2.remove(LongPair.class);
        // Passing copies means later changes to the local maps cannot reach the registry.
        registry = new TimerWrapper(new HashMap(hashMap), new HashMap(hashMap2), fallback);
    }
}
