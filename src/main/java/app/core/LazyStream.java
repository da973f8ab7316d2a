/*
 * Chains lazy iterator stages. of, transform, filter and flatMap each return a new LazyStream
 * around an iterator that wraps the current one, so no element is pulled until findFirst or toList
 * runs. Those terminal calls advance the shared underlying iterator, so a stream yields its
 * elements only once.
 */
package app.core;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;

public final class LazyStream implements Closeable {
    public final Iterator iterator;

    public LazyStream(Iterator it) {
        this.iterator = it;
    }

    public static LazyStream of(Iterable iterable) {
        // getClass() acts as a null check and throws NullPointerException for a null iterable.
        iterable.getClass();
        return new LazyStream(new MappingIterator(iterable));
    }

    public final LazyStream transform(Mapper mapper) {
        return new LazyStream(new MappingIterator2(this.iterator, mapper));
    }

    public final Optional findFirst() {
        Iterator it = this.iterator;
        // An empty iterator gives the shared Optional.EMPTY; otherwise exactly one element is
        // consumed.
        return it.hasNext() ? new Optional(it.next()) : Optional.EMPTY;
    }

    public final LazyStream filter(MultiAdapter multiAdapter) {
        return new LazyStream(new MappingIterator(this.iterator, multiAdapter));
    }

    @Override
    public final void close() {
    }

    public final LazyStream flatMap(MultiAdapter multiAdapter) {
        return new LazyStream(new FlatMappingIterator(this.iterator, new FunctionWrapper(new SortComparator(multiAdapter, 0))));
    }

    public final ArrayList toList() {
        ArrayList arrayList = new ArrayList();
        while (true) {
            Iterator it = this.iterator;
            if (!it.hasNext()) {
                return arrayList;
            }
            arrayList.add(it.next());
        }
    }
}
