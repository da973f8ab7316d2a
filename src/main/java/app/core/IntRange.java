/*
 * Closed integer progression with value equality, and its bounds are boxed as Comparable for
 * ClosedRange.
 */
package app.core;

public final class IntRange extends IntProgression implements ClosedRange {


    /**
     * Start 1 above end 0 makes this range empty under isEmpty.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
    }


    @Override
    public final boolean equals(Object other) {
        if (other instanceof IntRange) {
            // Two empty ranges are equal whatever their bounds, so 5..2 equals 1..0; step is never
            // compared.
            if (!isEmpty() || !((IntRange) other).isEmpty()) {
                IntRange otherRange = (IntRange) other;
                if (this.first != otherRange.first || this.last != otherRange.last) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    @Override
    public final Comparable getEndInclusive() {
        return Integer.valueOf(this.last);
    }


    @Override
    public final Comparable getStart() {
        return Integer.valueOf(this.first);
    }


    @Override
    public final int hashCode() {
        // Every empty range hashes to -1, which matches equals treating all empty ranges as one.
        if (isEmpty()) {
            return -1;
        }
        // For example, 2..5 hashes to 2*31+5 = 67.
        return (this.first * 31) + this.last;
    }


    @Override
    public final boolean isEmpty() {
        return this.first > this.last;
    }


    @Override
    public final String toString() {
        return this.first + ".." + this.last;
    }
}
