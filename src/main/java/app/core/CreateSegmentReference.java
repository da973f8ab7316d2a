/*
 * Callable object standing for createSegment. It takes a segment id and a previous ChannelSegment
 * and builds the new segment through the ChannelSegment constructor, with the last argument 0. The
 * shared INSTANCE records arity 2 and a JVM signature of (long, ChannelSegment) returning
 * ChannelSegment.
 */
package app.core;

// Function reference to createSegment: builds the segment following prev in the same channel
public final class CreateSegmentReference extends FunctionReferenceImpl implements Function2 {
    @Override
    public final Object invoke(Object p1, Object p2) {
        // p1 can be any Number and is narrowed to long, and p2 must be a ChannelSegment or the
        // cast fails.
        long id = ((Number) p1).longValue();
        ChannelSegment prev = (ChannelSegment) p2;
        return new ChannelSegment(id, prev, prev.channel, 0);
    }

    public static final CreateSegmentReference INSTANCE = new CreateSegmentReference(2, ChannelSegmentCompanion.class, "createSegment", "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/coroutines/channels/ChannelSegment;", 1);

    public CreateSegmentReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
