/*
 * Builds a new Snapshot from an existing one, taking each override field that is set and the
 * snapshot's own value otherwise. A null snapshot counts as all zeros with empty lists. count and
 * flags are ints and always come from this object.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides specific fields of the state, leaving others untouched.
 */
public final class StateOverride implements Transform {
    public Object index;
    public int count;
    public Long start;
    public Long end;
    public Object items;
    public Object extras;
    public int flags;

    @Override
    public Snapshot apply(Snapshot s) {
        // index must hold an Integer or null; any other type throws ClassCastException here.
        Integer currentIndex = (Integer) index;
        List mutableItems;
        List mutableExtras;
        if (s == null) {
            s = Snapshot.create(0, 0, 0, 0L, 0L, new ArrayList<>(), new ArrayList<>());
        }
        int effectiveSeconds = (currentIndex != null) ? currentIndex.intValue() : s.index;
        long effectiveMax = (start != null) ? start.longValue() : s.start;
        long effectiveStart = (end != null) ? end.longValue() : s.end;
        if (items != null) {
            mutableItems = (List) items;
        } else {
            // Without an override the list is a new copy, so edits to the result leave the input
            // snapshot's lists unchanged. An override list is passed on as it is, not copied.
            mutableItems = (s.items != null) ? new ArrayList(s.items) : new ArrayList();
        }
        if (extras != null) {
            mutableExtras = (List) extras;
        } else {
            mutableExtras = (s.extras != null) ? new ArrayList(s.extras) : new ArrayList();
        }
        return Snapshot.create(effectiveSeconds, flags, count, effectiveMax, effectiveStart, mutableItems, mutableExtras);
    }
}
