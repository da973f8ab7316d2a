/*
 * Array of slots that grows when a set targets an index past its end. Reads beyond the end return
 * null instead of throwing.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class GrowableAtomicArray {
    /**
     * volatile, so a reader sees either the old array or a fully copied replacement.
     */
    private volatile AtomicReferenceArray<Object> array;

    public GrowableAtomicArray(int initialSize) {
        array = new AtomicReferenceArray<>(initialSize);
    }

    public int size() {
        return array.length();
    }

    public Object get(int index) {
        AtomicReferenceArray<Object> a = array;
        return index < a.length() ? a.get(index) : null;
    }

    public void set(int index, Slot slot) {
        AtomicReferenceArray<Object> current = this.array;
        int currentSize = current.length();
        if (index < currentSize) {
            current.set(index, slot);
        } else {
            // Grows to at least double the size. For example, with a size of 4, index 5 gives 8,
            // while index 10 gives 11, so the index always fits.
            int newSize = index >= currentSize * 2 ? index + 1 : currentSize * 2;
            AtomicReferenceArray<Object> newArray = new AtomicReferenceArray<>(newSize);
            for (int i = 0; i < currentSize; i++) {
                newArray.set(i, current.get(i));
            }
            newArray.set(index, slot);
            // The new array is published only after the old entries and the new slot are copied
            // in.
            array = newArray;
        }
    }
}
