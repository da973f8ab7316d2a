/*
 * Holds a Context together with a primary and a secondary Store so they can be passed as one
 * value; it has no behaviour.
 */
package app.core;

import android.content.Context;

public final class ContextBundle {
    public final Context context;
    public final Store primaryStore;
    public final Store secondaryStore;

    public ContextBundle(Context context, Store primaryStore, Store secondaryStore) {
        this.context = context;
        this.primaryStore = primaryStore;
        this.secondaryStore = secondaryStore;
    }
}
