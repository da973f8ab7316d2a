/*
 * Encodes a TimedValue as two fields for the ProtobufAnnotation-based writer. The class
 * initializer builds both field descriptors once, with tags 1 and 3. encode casts its arguments
 * and writes the value's timestamp under the first descriptor and its value under the second. The
 * two arguments must be a TimedValue and a ValueWriter, or the casts throw ClassCastException.
 */
package app.core;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class EventsSchemaEncoder implements Encoder {
    public static final EventsSchemaEncoder INSTANCE = new EventsSchemaEncoder();
    public static final FieldDescriptor eventsDroppedCountDescriptor;

    // Field descriptors
    public static final FieldDescriptor reasonDescriptor;

    @Override
    public void encode(Object o, Object o2) throws IOException {
        // Cast objects
        final TimedValue eventsDroppedCount = (TimedValue) o;
        final ValueWriter valueWriter = (ValueWriter) o2;

        // Write values
        valueWriter.add(eventsDroppedCountDescriptor, eventsDroppedCount.timestamp);
        // The timestamp goes under eventsDroppedCount with tag 1, and the value goes under reason
        // with tag 3.
        valueWriter.add(reasonDescriptor, eventsDroppedCount.value);
    }

    static {
        // eventsDroppedCount field descriptor
        BillingResultBuilder builder = BillingResultBuilder.builder();
        builder.tag = 1;
        ProtobufEncoded protoSpecification = builder.build();

        // Create annotation map and field descriptor
        Map<Class<?>, Object> annotationMap = new HashMap<>();
        annotationMap.put(ProtobufAnnotation.class, protoSpecification);
        // The annotations are copied into a new map and wrapped as unmodifiable, so later changes
        // to annotationMap cannot affect the descriptor.
        final Map<Class<?>, Object> immutableAnnotationMap = Collections.unmodifiableMap(new HashMap<>(annotationMap));
        eventsDroppedCountDescriptor = new FieldDescriptor("eventsDroppedCount", immutableAnnotationMap);


        // reason field descriptor
        builder = BillingResultBuilder.builder();
        builder.tag = 3;
        protoSpecification = builder.build();

        // Create annotation map and field descriptor
        annotationMap = new HashMap<>();
        annotationMap.put(ProtobufAnnotation.class, protoSpecification);
        final Map<Class<?>, Object> immutableAnnotationMap2 = Collections.unmodifiableMap(new HashMap<>(annotationMap));
        reasonDescriptor = new FieldDescriptor("reason", immutableAnnotationMap2);
    }
}
