/*
 * Loads package tags and their update times from the tags table into two HashMaps keyed by package
 * name, querying only while the tag map is empty.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.HashMap;

public final class TagStore extends CachedDatabaseHelper {
   public final HashMap<String, String> tags = new HashMap<>();
   public final HashMap updated = new HashMap();

   public TagStore(Context context) {
      super(context, new ApiKey(29));
   }

   public final void loadTags() {
      // A table with no rows leaves the map empty, so the next call queries again.
      if (this.tags.size() == 0) {
         Cursor c = null;

         try {
            c = this.getDB().query("tags", new String[]{"package", "tags", "updated"}, (String)null, (String[])null, (String)null, (String)null, (String)null);
            if (c != null && c.moveToFirst()) {
               do {
                  String pkg = c.getString(c.getColumnIndex("package"));
                  String tags = c.getString(c.getColumnIndex("tags"));
                  Long l = Long.valueOf(c.getLong(c.getColumnIndex("updated")));
                  this.updated.put(pkg, l);
                  this.tags.put(pkg, tags);
               } while(c.moveToNext());
            }
         } catch (Exception e) {
            // Errors are logged, rows read before the failure stay in the maps, and the finally
            // block still closes the cursor.
            Log.e("acme.apps", "Failed to load tags", e);
         } finally {
            if (c != null) {
               c.close();
            }
         }
      }
   }
}
