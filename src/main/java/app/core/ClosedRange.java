/*
 * Exposes a range's start and its inclusive end as Comparable values.
 */
package app.core;

public interface ClosedRange {

    Comparable getEndInclusive();

    Comparable getStart();
}
