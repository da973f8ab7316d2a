/*
 * Steps through integers from first toward last by step. Iteration ends only when next equals last
 * exactly, so last must be reachable from first in whole steps.
 */
package app.core;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends kotlin.collections.IntIterator {
    public final int step;
    public final int last;
    public boolean hasMore;
    public int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean z = true;
        // A range is empty when step > 0 and first > last, or when step <= 0 and first < last;
        // e.g. (5, 1, 1) starts with hasMore false.
        if (step > 0 ? first > last : first < last) {
            z = false;
        }
        this.hasMore = z;
        if (!z) {
            // For an empty range, next is parked on last, so a call to nextInt reaches the
            // last-element branch and throws NoSuchElementException.
            first = last;
        }
        this.next = first;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public final int nextInt() {
        int i = this.next;
        // Reaching last returns it once and clears hasMore; e.g. (1, 5, 2) yields 1, 3, 5, and the
        // next call throws.
        if (i == this.last) {
            if (!this.hasMore) {
                throw new NoSuchElementException();
            }
            this.hasMore = false;
        } else {
            this.next = this.step + i;
        }
        return i;
    }
}
