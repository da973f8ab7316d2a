/*
 * A bounded ring of atomic slots whose head, tail, frozen flag and closed flag share one long
 * changed by compare-and-set, so threads add and remove without locks. offer reserves a slot by
 * advancing the tail and then writes the element; poll advances the head and clears the slot. grow
 * freezes the ring and links a copy of twice the capacity through _next, which the methods follow
 * once they see the frozen bit.
 */
package app.core;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class LockFreeQueue {

  /**
   * These work on the volatile _next and _state fields by name, so renaming either or dropping
   * volatile makes class initialization fail.
   */
  public static final AtomicReferenceFieldUpdater nextUpdater = AtomicReferenceFieldUpdater.newUpdater(LockFreeQueue.class, Object.class, "_next");
  public static final AtomicLongFieldUpdater stateUpdater = AtomicLongFieldUpdater.newUpdater(LockFreeQueue.class, "_state");

  // marker returned by poll() once the queue is frozen
  public static final ConsumeParams removeFrozen = new ConsumeParams("REMOVE_FROZEN", 12);

  public final int capacity;
  public final boolean ordered;
  public final int mask;
  public final AtomicReferenceArray slots;
  private volatile Object _next;
  private volatile long _state;

  /* _state value mask bits */
  private final static long FROZEN_MASK = 0x1000000000000000L;
  /**
   * Layout of _state: head in bits 0–29, tail in bits 30–59, frozen at bit 60, closed at bit 61;
   * both indices wrap at 2^30.
   */
  private final static long CLOSED_MASK = 0x2000000000000000L;
  private final static long MAX_CAPACITY_MASK = 0x3fffffff;
  private final static long HEAD_MASK = 0x3fffffffL;
  private final static long TAIL_BITS = 0xfffffffc0000000L;
  private final static int TAIL_SHIFT = 30;

  /**
   * capacity must be a power of two up to 2^30: 16 gives mask 15 and 16 & 15 == 0, while 12 gives
   * 12 & 11 == 8 and throws.
   */
  public LockFreeQueue(int capacity, boolean ordered) {
    this.capacity = capacity;
    this.ordered = ordered;
    int mask = capacity - 1;
    this.mask = mask;
    this.slots = new AtomicReferenceArray(capacity);
    if (!(mask <= MAX_CAPACITY_MASK)) {
      throw new IllegalStateException("Check failed.".toString());
    }
    if (!((capacity & mask) == 0)) {
      throw new IllegalStateException("Check failed.".toString());
    }
  }

  /*
   * Returns 0 when the element was added, 1 when the queue is full or frozen,
   * 2 when it is closed.
   */
  public final int offer(Object element) {
    while (true) {
      long state = stateUpdater.get(this);
      if ((state & (FROZEN_MASK | CLOSED_MASK)) != 0L) return (state & CLOSED_MASK) != 0L ? 2 : 1;
      final int head = (int) (state & HEAD_MASK);
      final int tail = (int) ((state & TAIL_BITS) >> TAIL_SHIFT);
      // Full while two slots remain: with capacity 8, head 0 and tail 6, (6 + 2) & 7 equals 0.
      if (((tail + 2) & mask) == (head & mask)) return 1;
      if (!ordered) {
        // In unordered mode the tail slot may still hold an element a consumer has claimed but not
        // cleared; small or over-half-full rings report full, others retry.
        if (slots.get(tail & mask) != null) {
          if (!(capacity >= 1024 && ((tail - head) & MAX_CAPACITY_MASK) <= (capacity >> 1)))
            return 1;
          else continue; // next iteration
        }
      }
      // Winning this reserves the slot; the element is written only after, so poll can find null
      // in a reserved slot.
      if (stateUpdater.compareAndSet(this, state, (state & ~TAIL_BITS) |
              (((tail + 1) & MAX_CAPACITY_MASK) << TAIL_SHIFT))) {
        // placed into queue
        slots.set(tail & mask, element);
        // If grow froze the ring meanwhile, the copy may hold a Placeholder for this index; it is
        // overwritten in each successor until one is unfrozen or lacks that placeholder.
        for (LockFreeQueue next = this; (stateUpdater.get(next) & FROZEN_MASK) != 0L;) {
          next = next.grow();
          final AtomicReferenceArray slots = next.slots;
          final int nextMask = next.mask;
          final int idx = tail & nextMask;
          Object value = slots.get(idx);
          if (value instanceof Placeholder && ((Placeholder) value).index == tail) {
            slots.set(idx, element);
          } else next = null;

          if (next == null) return 0;
        }
        return 0;
      }
    }
  }

  /** Marks the queue closed; returns false if it is already frozen */
  public final boolean close() {
    // Closed is checked before frozen; poll ignores the closed bit and keeps draining.
    while (true) {
      long state = (stateUpdater.get(this));
      if (((state & CLOSED_MASK) != 0L)) return true;
      if (((state & FROZEN_MASK) != 0L)) return false;
      if (stateUpdater.compareAndSet(this, state, (state | CLOSED_MASK))) return true;
    }
  }

  /**
   * Setting the frozen bit changes _state, so every pending compare-and-set in offer and poll
   * fails and the head and tail read here stay fixed.
   */
  public final LockFreeQueue grow() {
    while (true) {
      long state = (stateUpdater.get(this));
      if ((state & FROZEN_MASK) == 0L) {
        if (!stateUpdater.compareAndSet(this, state, state | FROZEN_MASK)) continue;
        state = state | FROZEN_MASK;
      }
      while (true) {
        final LockFreeQueue next = (LockFreeQueue) nextUpdater.get(this);
        if (next != null) return next;
        LockFreeQueue newQueue = new LockFreeQueue(capacity * 2, ordered);

        final int head = (int) (state & 0x3fffffff);
        final int head2 = (int) ((state & TAIL_BITS) >> TAIL_SHIFT);
        // A slot reserved but not yet written is copied as a Placeholder holding its index.
        for (int i = head; !((i & mask) == (head2 & mask)); i++) {
          Object needToMove = slots.get(i & mask);
          Object movedFrom = needToMove != null ? needToMove : new Placeholder(i);
          newQueue.slots.set(i & newQueue.mask, movedFrom);
        }
        LockFreeQueue.stateUpdater.set(newQueue, (state & ~FROZEN_MASK));
        while (!nextUpdater.compareAndSet(this, null, newQueue) && nextUpdater.get(this) == null) {
        }
      }
    }
  }


  // Returns: element | removeFrozen | null
  public final Object poll() {
    while (true) {
      long state = (stateUpdater.get(this));
      if ((state & FROZEN_MASK) != 0L) return removeFrozen;
      final int head = (int) (state & HEAD_MASK);
      final int tail = (int) ((state & TAIL_BITS) >> TAIL_SHIFT);
      if ((tail & mask) == (head & mask)) return null;

      final AtomicReferenceArray slots = this.slots;
      final int index = (head & mask);
      // element is null if still not published
      final Object element = slots.get(index);
      // Ordered mode reports an unwritten slot as empty; unordered mode retries until it is
      // written.
      if (element == null) {
        if (ordered) {
          return null;
        } else continue;
      }

      if (element instanceof Placeholder) return null;
      final long updated = (state & ~HEAD_MASK) |
              ((head + 1) & MAX_CAPACITY_MASK);
      if (stateUpdater.compareAndSet(this, state, updated)) {
        // clear the consumed slot
        slots.set(index, null);
        return element;
      } else {
        // In ordered mode the element already read is still returned: the head is moved to head +
        // 1 on this or a grown ring, and that ring's head slot cleared.
        if (ordered) {
          LockFreeQueue next = this;
          while (true) {
            long state2 = (stateUpdater.get(next));
            final int head2 = (int) (state2 & HEAD_MASK);
            if ((state2 & FROZEN_MASK) != 0L) {
              next = next.grow();
            } else {
              long updated2 = (state2 & ~HEAD_MASK) | ((head + 1) & MAX_CAPACITY_MASK);
              if (!stateUpdater.compareAndSet(next, state2, updated2)) continue;
              next.slots.set(next.mask & head2, null);
              next = null;
            }
            if (next == null) return element;
          }
        }
      }
    }
  }
}
