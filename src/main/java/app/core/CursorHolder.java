/*
 * Mutable box for one Android Cursor, which may be reassigned or null.
 */
package app.core;

import android.database.Cursor;

public final class CursorHolder {
   public Cursor cursor;
}
