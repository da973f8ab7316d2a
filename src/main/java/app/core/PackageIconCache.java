/*
 * Stores package icons as image blobs in a "bitmaps" table keyed by name, using
 * CachedDatabaseHelper for database access. loadIcon decodes a stored blob into a BitmapDrawable.
 * It returns null when no row matches or any step fails, and logs the failure. pendingIcons is
 * guarded by its own monitor. flushPending snapshots and clears it under that lock, then hands the
 * copy to a BitmapCacheTrimmer outside it.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.util.HashMap;

public final class PackageIconCache extends CachedDatabaseHelper {
    public final HashMap pendingIcons = new HashMap();

    public PackageIconCache(Context context) {
        super(context, new FixedBuffer(6));
    }

    public static Context getContext(PackageIconCache packageIconCache) {
        return packageIconCache.context;
    }

    @Override
    public final void close() {
        super.close();
        // Flushes only once no other holder remains after super.close.
        if (getLockCount() == 0) {
            flushPending();
        }
    }

    public final void flushPending() {
        HashMap hashMap;
        synchronized (this.pendingIcons) {
            // Copying before clearing lets new entries arrive while the trimmer works on the
            // snapshot.
            hashMap = new HashMap(this.pendingIcons);
            this.pendingIcons.clear();
        }
        // An empty snapshot starts no trimmer.
        if (hashMap.size() != 0) {
            new BitmapCacheTrimmer(this, hashMap);
        }
    }

    public final BitmapDrawable loadIcon(String b) {
        Cursor cursor = null;
        try {
            cursor = getDB().query("bitmaps", new String[]{"icon"}, "name = ?", new String[]{b}, null, null, null);
            // A null cursor or no matching row both yield null, without logging.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            byte[] blob = cursor.getBlob(cursor.getColumnIndex("icon"));
            Bitmap bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
            return new BitmapDrawable(this.context.getResources(), bitmap);
        } catch (Exception e) {
            Log.e("3c.ui.utils", "Failed loading package drawable " + b, e);
            return null;
        } finally {
            // The cursor is closed on every path; errors from close are ignored so they cannot
            // replace the result.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
