/*
 * Wraps a SequenceSource as a Traversable with flag false and the default resolver. Every
 * iterator() call returns a fresh IterableWrapperIterator that reads this wrapper's fields.
 */
package app.core;

import java.util.Iterator;

public final class IterableWrapper implements Traversable {
    public final Traversable delegate;
    public final boolean flag;
    public final KeyHolder resolver;

    public IterableWrapper(SequenceSource delegate) {
        DefaultResolver defaultResolver = DefaultResolver.INSTANCE;
        this.delegate = delegate;
        flag = false;
        resolver = defaultResolver;
    }

    @Override
    public final Iterator iterator() {
        return new IterableWrapperIterator(this);
    }
}
