/*
 * Static helpers over the project's sequence types that read the first element, wrap a sequence
 * with a transform, or copy a sequence into a List.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SequenceUtils extends CollectionsBase {
    /**
     * Returns null both for an empty sequence and for one whose first element is null.
     */
    public static Object firstOrNull(IterableWrapper sequence) {
        WrapperIterator iterator = new WrapperIterator(sequence);
        if (!iterator.hasNext()) {
            return null;
        }
        return iterator.next();
    }

    public static IterableWrapper mapSequence(Traversable sequence, KeyHolder transform) {
        // The transform is checked before anything is wrapped.
        Validator.checkParameter(transform, "transform");
        Mapper2 mapper2 = new Mapper2(sequence, transform);
        return new IterableWrapper(mapper2);
    }

    /**
     * Returns the shared EmptyList for no elements, a FileFactory.listOf list for exactly one, and
     * a new ArrayList only for two or more, so the list type depends on the element count.
     */
    public static List toList(Traversable sequence) {
        Iterator it = sequence.iterator();
        if (!it.hasNext()) {
            return EmptyList.instance;
        }
        Object next = it.next();
        if (!it.hasNext()) {
            return FileFactory.listOf(next);
        }
        ArrayList destination = new ArrayList();
        destination.add(next);
        while (it.hasNext()) {
            destination.add(it.next());
        }
        return destination;
    }
}
