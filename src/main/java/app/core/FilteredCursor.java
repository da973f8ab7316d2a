/*
 * Wraps a cursor and exposes only the rows whose column 1 text contains the filter, ignoring case.
 * The constructor scans every row once and fills indexMap, which maps filtered positions to
 * wrapped positions. Every move method goes through moveToPosition, which checks the position
 * against count and translates it through indexMap. An empty filter maps each row to itself.
 */
package app.core;

import android.database.Cursor;
import android.database.CursorWrapper;

/** Filter on a cursor using a substring search */
public final class FilteredCursor extends CursorWrapper {

    /**
     * Sized to the full row count; only the first count entries are filled in.
     */
    public final int[] indexMap;
    public final int count;
    public int position;

    public FilteredCursor(Cursor cursor, String filter) {
        super(cursor);
        filter = filter.toLowerCase();
        this.position = 0;
        if (filter.length() != 0) {
            int total = super.getCount();
            indexMap = new int[total];
            for (int oldPos = 0; oldPos < total; oldPos++) {
                super.moveToPosition(oldPos);
                String targetText = getString(1).toLowerCase();
                if (targetText.contains(filter)) {
                    // While scanning, position doubles as the next write index into indexMap; it
                    // is set back to 0 once the scan ends.
                    indexMap[this.position++] = oldPos;
                }
            }
            count = this.position;
            this.position = 0;
            super.moveToFirst();
        } else {
            indexMap = new int[count = super.getCount()];
            for(int i = 0; i< count; i++) {
                indexMap[i] = i;
            }
        }
    }

    @Override
    public void close()  {
        // the wrapped cursor is left open
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean move(int offset) {
        return this.moveToPosition(position + offset);
    }

    @Override
    public boolean moveToFirst() {
        return this.moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return this.moveToPosition(count - 1);
    }

    @Override
    public boolean moveToNext() {
        return this.moveToPosition(position + 1);
    }

    @Override
    public boolean moveToPosition(int position) {
        // For example, with count 3 positions 0 to 2 succeed, while -1 or 3 return false and leave
        // position unchanged.
        if (position >= count || position < 0) {
            return false;
        }
        this.position = position;
        // The filtered position is stored first, then the wrapped cursor is moved to the mapped
        // row.
        return super.moveToPosition(indexMap[position]);
    }

    @Override
    public boolean moveToPrevious() {
        return this.moveToPosition(position - 1);
    }
}
