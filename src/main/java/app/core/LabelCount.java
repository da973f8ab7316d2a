/*
 * Immutable pair of a text label and its integer count.
 */
package app.core;

public final class LabelCount {
    public final String label;
    public final int count;

    public LabelCount(String label, int count) {
        this.label = label;
        this.count = count;
    }
}
