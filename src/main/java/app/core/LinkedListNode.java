/*
 * A node of a lock-free doubly linked list whose links are volatile fields changed through atomic
 * field updaters. A next link equal to SegmentUtils.closedToken marks the list as closed after
 * that node. Subclasses decide through isRemoved whether a node is deleted, and remove splices
 * such nodes out by joining their nearest live neighbours.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class LinkedListNode {

    /**
     * The updaters find their fields by name, so renaming _next or _prev breaks them when the
     * class loads.
     */
    public static final AtomicReferenceFieldUpdater NEXT_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(LinkedListNode.class, Object.class, "_next");
    public static final AtomicReferenceFieldUpdater PREV_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(LinkedListNode.class, Object.class, "_prev");
    private volatile Object _next;
    private volatile Object _prev;

    public LinkedListNode(LinkedListNode prev) {
        this._prev = prev;
    }

    /**
     * lazySet drops the back link without a full memory fence.
     */
    public final void clearPrev() {
        PREV_UPDATER.lazySet(this, null);
    }

    // Returns the next node, or null when the list is closed after this node
    public final LinkedListNode getNextIfRemoved() {
        final Object value = NEXT_UPDATER.get(this);
        if (value == SegmentUtils.closedToken) {
            return null;
        }
        return (LinkedListNode) value;
    }

    // Unlinks this node by connecting the nearest live neighbours on both sides
    public final void remove() {
        // A node whose next link is closed has nothing after it to join, so it stays linked.
        if (getNextIfRemoved() == null) {
            return;
        }
        retry:
        while (true) {
            AtomicReferenceFieldUpdater prevUpdater = PREV_UPDATER;
            LinkedListNode prev;
            for (prev = (LinkedListNode) prevUpdater.get(this);
                    prev != null && prev.isRemoved();
                    prev = (LinkedListNode) prevUpdater.get(prev)) {
            }
            LinkedListNode next = getNextIfRemoved();
            Validator.checkNotNull(next);
            LinkedListNode nextNext;
            // Removed successors are skipped, but the walk stops at one whose next is closed
            // because that node cannot be passed.
            for (; next.isRemoved(); next = nextNext) {
                nextNext = next.getNextIfRemoved();
                if (nextNext == null) {
                    break;
                }
            }
            while (true) {
                Object current = prevUpdater.get(next);
                // A successor whose prev is already null keeps it null and gains no back link.
                LinkedListNode newPrev = (LinkedListNode) current == null ? null : prev;
                do {
                    if (prevUpdater.compareAndSet(next, current, newPrev)) {
                        if (prev != null) {
                            NEXT_UPDATER.set(prev, next);
                        }
                        // If either neighbour was removed during the splice, the links may point
                        // at a dead node, so the whole search starts again.
                        if (next.isRemoved() && next.getNextIfRemoved() != null
                                || prev != null && prev.isRemoved()) {
                            continue retry;
                        }
                        return;
                    }
                } while (prevUpdater.get(next) == current);
            }
        }
    }

    public abstract boolean isRemoved();
}
