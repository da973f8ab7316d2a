/*
 * Reads saved network folders from a database table into a name-sorted TreeMap, replacing its
 * earlier contents. With no table name it reads explorer_nets and parses text types through
 * DateUtil.parseType. With a table name it reads the type column as legacy numeric codes. The
 * secure and port columns are read only when the table has them.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.TreeMap;

public final class NetFolderStore extends CachedDatabaseHelper {
   /**
    * Keyed by folder name and ordered by DateFormats.comparator; a later row with a duplicate name
    * replaces the earlier one.
    */
   public final TreeMap folders = new TreeMap(DateFormats.comparator);

   public NetFolderStore(Context context, SQLiteDatabase db) {
      super(context, db);
   }

   public final void loadFolders(String tableName) {
      Cursor managed = null;

      try {
         // If the query throws, the error is logged and the map keeps its previous contents.
         managed = this.getDB().query(tableName != null ? tableName : "explorer_nets", (String[])null, (String)null, (String[])null, (String)null, (String)null, (String)null);
      } catch (Exception e) {
         Log.e("acme.db", "Failed to load net folders", e);
      }

      if (managed != null) {
         managed.moveToFirst();
         int size = managed.getCount();
         TreeMap s = this.folders;
         // The map is cleared only after a successful query, just before the rows are read.
         s.clear();

         for(int i = 0; i < size; ++i) {
            NetFolder netFolder = new NetFolder();
            netFolder.name = managed.getString(managed.getColumnIndex("name"));
            String t = managed.getString(managed.getColumnIndex("type"));
            boolean secure;
            if (tableName != null) {
               // Legacy tables store the type as a numeric code
               int typeCode = -1;

               try {
                  // An unparseable code becomes -1, and like any code outside 0 to 4 it leaves
                  // type and secure as NetFolder sets them.
                  typeCode = Integer.parseInt(t);
               } catch (NumberFormatException ignored) {
               }

               // Mapping: 0 gives type 6, 1 gives type 2, 2 gives type 1, 3 gives type 2 and also
               // marks the folder secure, and 4 gives type 3.
               switch (typeCode) {
                  case 0:
                     netFolder.type = 6;
                     break;
                  case 1:
                     netFolder.type = 2;
                     break;
                  case 2:
                     netFolder.type = 1;
                     break;
                  case 3:
                     netFolder.type = 2;
                     netFolder.secure = true;
                     break;
                  case 4:
                     netFolder.type = 3;
               }
            } else {
               try {
                  netFolder.type = DateUtil.parseType(t);
               } catch (IllegalArgumentException e) {
                  // A type name that parseType rejects falls back to type 1.
                  netFolder.type = 1;
               }
            }

            netFolder.domain = managed.getString(managed.getColumnIndex("domain"));
            netFolder.user = managed.getString(managed.getColumnIndex("user"));
            netFolder.password = managed.getString(managed.getColumnIndex("password"));
            netFolder.server = managed.getString(managed.getColumnIndex("server"));
            int columnIndex = managed.getColumnIndex("secure");
            // Only a stored 1 counts as secure; any other value gives false.
            if (columnIndex != -1) {
               if (managed.getInt(columnIndex) == 1) {
                  secure = true;
               } else {
                  secure = false;
               }
            } else {
               // Tables without a secure column keep the value derived from the type code.
               secure = netFolder.secure;
            }

            netFolder.secure = secure;
            columnIndex = managed.getColumnIndex("port");
            String port;
            // A missing port column gives an empty string rather than null.
            if (columnIndex != -1) {
               port = managed.getString(columnIndex);
            } else {
               port = "";
            }

            netFolder.port = port;
            netFolder.path = managed.getString(managed.getColumnIndex("path"));
            s.put(netFolder.name, netFolder);
            managed.moveToNext();
         }

         managed.close();
      }

   }
}
