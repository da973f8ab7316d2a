/*
 * Holds a removed item and renders it as Removed[item] in toString.
 */
package app.core;

public final class RemovedResult {
    public final RemovedItem target;

    public RemovedResult(RemovedItem removedItem) {
        this.target = removedItem;
    }

    @Override
    public final String toString() {
        return "Removed[" + this.target + "]";
    }
}
