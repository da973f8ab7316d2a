/*
 * Function object referring to SemaphoreSupport.createSegment. Its two-argument invoke takes a
 * numeric segment id and the previous SemaphoreSegment and returns a new segment linked to it;
 * CREATE_SEGMENT is the shared instance.
 */
package app.core;

public final class SemaphoreSegmentFactory extends FunctionReferenceBase implements TwoArgFunction {

    public static final SemaphoreSegmentFactory CREATE_SEGMENT = new SemaphoreSegmentFactory(2, SemaphoreSupport.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    final public Object invoke(Object p1, Object prev) {
        // The id may arrive as any boxed Number and is read as a long.
        long id = ((Number) p1).longValue();
        SemaphoreSegment segment = (SemaphoreSegment) prev;
        int i = SemaphoreSupport.SIZE;
        return new SemaphoreSegment(id, segment, 0);
    }

    public SemaphoreSegmentFactory(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
