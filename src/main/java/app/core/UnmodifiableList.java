/*
 * Gives a read-only List its shared behavior. The index-based add, addAll, remove and set all
 * throw UnsupportedOperationException. Iteration goes through ReadOnlyIterator and
 * ReadOnlyListIterator over this list, and subList returns a ReadOnlySubList. equals, hashCode,
 * indexOf and lastIndexOf are built on those iterators and follow the java.util.List contracts.
 */
package app.core;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class UnmodifiableList extends ReadOnlyCollection implements List {
    @Override // java.util.List
    public final void add(int i, Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.List
    public final boolean addAll(int i, Collection collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean equals(Object obj) {
        Iterator it;
        // The same instance is equal without any scanning.
        if (obj == this) {
            return true;
        }
        // Only another List can be equal, matching the List contract; a Set with the same elements
        // is not.
        if (!(obj instanceof List)) {
            return false;
        }
        Collection collection = (Collection) obj;
        Validator.checkNotNullParameter(collection, "other");
        // Sizes are compared first, so the paired walk below never runs past the end of the other
        // list.
        if (size() != collection.size()) {
            return false;
        }
        Iterator it2 = collection.iterator();
        it = iterator();
        while (it.hasNext()) {
            // Elements are compared pairwise, in order, through Validator.areEqual; the first
            // mismatch ends the check.
            if (!Validator.areEqual(it.next(), it2.next())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Iterator it;
        it = iterator();
        int i = 1;
        while (it.hasNext()) {
            Object next = it.next();
            // Uses the java.util.List.hashCode formula, so lists equal under equals get equal
            // hashes; e.g. [1, 2] gives (31*1 + 1)*31 + 2 = 994.
            i = (i * 31) + (next != null ? next.hashCode() : 0);
        }
        return i;
    }

    @Override // java.util.List
    public int indexOf(Object obj) {
        Iterator it;
        Iterator it2;
        it = iterator();
        int i = 0;
        while (it.hasNext()) {
            it2 = it;
            // Returns the zero-based position of the first match, or -1 once the iterator is
            // exhausted.
            if (Validator.areEqual(it2.next(), obj)) {
                return i;
            }
            it = it2;
            i++;
        }
        return -1;
    }

    @Override
    public final Iterator iterator() {
        return new ReadOnlyIterator(this);
    }

    @Override // java.util.List
    public int lastIndexOf(Object obj) {
        ListIterator listIterator;
        ListIterator listIterator2;
        // Walks backwards from just past the end. After previous() returns a match, nextIndex() is
        // that element's index; e.g. in [a, b, a], searching for a returns 2.
        listIterator = listIterator(size());
        while (listIterator.hasPrevious()) {
            listIterator2 = listIterator;
            if (Validator.areEqual(listIterator2.previous(), obj)) {
                return listIterator2.nextIndex();
            }
            listIterator = listIterator2;
        }
        return -1;
    }

    @Override // java.util.List
    public final ListIterator listIterator() {
        return new ReadOnlyListIterator(this, 0);
    }

    @Override // java.util.List
    public final Object remove(int i) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.List
    public final Object set(int i, Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.List
    public final List subList(int i, int i2) {
        return new ReadOnlySubList(this, i, i2);
    }

    @Override // java.util.List
    public final ListIterator listIterator(int i) {
        return new ReadOnlyListIterator(this, i);
    }
}
