/*
 * Walks a lock-free linked list of segments, extending it when needed. From startFrom it follows
 * next pointers to the first segment whose id is at least the target and that is not removed, and
 * it appends new tail segments by compare-and-set. If it reaches the closed marker, it returns
 * closedToken instead.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class SegmentUtils {
    public static final Symbol closedToken = new Symbol("CLOSED", 12);

    public static final Object findSegment(Segment startFrom, long id, SegmentFactory createNewSegment) {
        Segment cur = startFrom;
        while (true) {
            if (cur.id >= id && !cur.isRemoved()) {
                return cur;
            }
            Object obj = LinkedListNode.NEXT_UPDATER.get(cur);
            Symbol tmp = closedToken;
            if (obj == tmp) {
                return closedToken;
            }
            Segment next = (Segment) ((LinkedListNode) obj);
            if (next == null) {
                Segment newTail = (Segment) createNewSegment.invoke(Long.valueOf(cur.id + 1), cur);
                AtomicReferenceFieldUpdater updater;
                do {
                    updater = LinkedListNode.NEXT_UPDATER;
                    if (updater.compareAndSet(cur, null, newTail)) {
                        if (cur.isRemoved()) {
                            cur.remove();
                        }
                        cur = newTail;
                        break;
                    }
                } while (updater.get(cur) == null);
            } else {
                cur = next;
            }
        }
    }
}
