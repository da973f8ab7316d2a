/*
 * Wraps a HashSet in a read-only view.
 */
package app.core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ImmutableSetHolder {
    public final Set values;

    public ImmutableSetHolder(HashSet set) {
        super();
        // unmodifiableSet is a view, so later changes to the passed HashSet still show through
        // values.
        this.values = Collections.unmodifiableSet(set);
    }
}
