/*
 * Immutable pairing of a DataSource with an int index, both fixed by the constructor.
 */
package app.core;

public final class IndexedSource {
    public final int index;
    public final DataSource source;

    public IndexedSource(final DataSource source, final int index) {
        this.index = index;
        this.source = source;
    }
}
