/*
 * adapts three sources into one Iterator, chosen by the constructor and kept in mode: 0 walks an
 * Iterable whose iterator is made lazily on first use, 1 passes each element of a given iterator
 * through a MultiAdapter, and 2 passes each element of a Mapper2's sequence through its
 * transformer. Only mode 0 supports remove.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class MappingIterator implements Iterator {
	public Iterator iterator;
	public final Object source;
	public final int mode;

	public MappingIterator(Iterable iterable) { super();
      this.mode = 0;
      this.source = iterable;
	}

	public MappingIterator(Iterator iterator, MultiAdapter function) { super();
      this.mode = 1;
      this.iterator = iterator;
      this.source = function;
	}

	public MappingIterator(Mapper2 mapper) { super();
      this.mode = 2;
      this.source = mapper;
      // the sequence must be an ItemSequence, and its iterator is taken here at construction
      // rather than on first use.
      this.iterator = ((ItemSequence) mapper.sequence).iterator();
	}

	public final Object nextMapped() {
		// checking first gives NoSuchElementException on an exhausted iterator before the cast and
		// apply run.
		if (this.hasNext()) {
			MapSource function = (MapSource) this.source;
			Object next = this.iterator.next();
			return ((MultiAdapter) function).apply(next);
		} else {
			throw new NoSuchElementException();
		}
	}

	public final void rejectRemove() {
		throw new UnsupportedOperationException("remove not supported");
	}

	@Override
	public final boolean hasNext() {
		switch (this.mode) {
			case 0:
				// hasNext, next and remove each repeat this lazy creation, so whichever runs first
				// makes the iterator.
				if (this.iterator == null) {
					this.iterator = ((Iterable)this.source).iterator();
				}
				return this.iterator.hasNext();
         case 1:
            return this.iterator.hasNext();
			default:
				return this.iterator.hasNext();
		}
	}

	@Override
	public final Object next() {
		switch (this.mode) {
			case 0:
				if (this.iterator == null) {
					this.iterator = ((Iterable)this.source).iterator();
				}
				return this.iterator.next();
         case 1:
            return nextMapped();
			default:
				return ((Mapper2) this.source).transformer.invoke(this.iterator.next());
		}
	}

	@Override
	public final void remove() {
		switch(this.mode) {
			case 0:
				if (this.iterator == null) {
					this.iterator = ((Iterable)this.source).iterator();
				}
				this.iterator.remove();
            return;
			case 1:
            this.rejectRemove();
				// rejectRemove always throws UnsupportedOperationException, so this throw is not
				// reached.
				throw null;
			default:
				throw new UnsupportedOperationException("Operation is not supported for read-only collection");
		}
	}
}
