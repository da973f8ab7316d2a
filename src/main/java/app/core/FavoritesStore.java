/*
 * Keeps named folder bookmarks in a SQLite table keyed by name, mirrored in an in-memory map
 * ordered by DateFormats.collator. Whenever the map is empty, reads reload it from the table;
 * writes go to the table first and then to the map. When loading finds nothing, loadFavorites
 * seeds defaults. These are root, or system and vendor folders when root is unavailable, plus
 * storage volumes not already recorded as link paths in the sd_links table.
 */
package app.core;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import lib3c.lib3c_root;

public final class FavoritesStore extends CachedDatabaseHelper
{
    /**
     * Maps name to path; the collator is the comparator, so names sort by locale rules and names
     * the collator treats as equal share one entry.
     */
    public final TreeMap favorites = new TreeMap(DateFormats.collator);

    public FavoritesStore(Activity context)
    {
        super(context, new Schema());
    }

    public final void removeFavorite(String name)
    {
        try
        {
            FavoritesStore.this.getDB().delete("explorer_favs", "name=?", new String[] { name });
        }
        catch (Exception ex)
        {
            Log.e("3c.db", "Failed to delete fav", ex);
        }

        TreeMap favorites = FavoritesStore.this.favorites;
        // Reloading happens after the delete, so the reload cannot bring the name back, although
        // an empty table makes it seed defaults.
        if (favorites.size() == 0)
            FavoritesStore.this.loadFavorites();

        favorites.remove(name);
    }

    public final String[] getFavoriteNames()
    {
        TreeMap favorites = FavoritesStore.this.favorites;
        if (favorites.size() == 0)
            FavoritesStore.this.loadFavorites();

        return (String[])favorites.keySet().toArray(new String[0]);
    }

    public final String[] getFavoritePaths()
    {
        TreeMap favorites = FavoritesStore.this.favorites;
        if (favorites.size() == 0)
            FavoritesStore.this.loadFavorites();

        // Values iterate in the same key order as getFavoriteNames, so index i of both arrays
        // describes one favorite.
        return (String[])favorites.values().toArray(new String[0]);
    }

    public final void addFavorite(String name, String path)
    {
        TreeMap favorites = FavoritesStore.this.favorites;

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("path", path);

        try
        {
            // A name already in the map skips the insert. Otherwise, an insert that returns -1,
            // such as on a primary key clash with a row the map lacks, falls back to an update.
            if (favorites.containsKey(name) || FavoritesStore.this.getDB().insert("explorer_favs", null, values) == -1L)
            {
                FavoritesStore.this.getDB().update("explorer_favs", values, "name = ?", new String[] { name });
            }
        }
        catch (Exception ex)
        {
            Log.w("3c.db", "Failed to store fav", ex);
        }

        // The map is updated even when the database write failed, so in-memory entries can exist
        // that were never persisted.
        favorites.put(name, path);
    }

    @Override
    public final void finalize()
            throws Throwable
    {
        super.finalize();
        FavoritesStore.this.favorites.clear();
    }

    public final void loadFavorites()
    {
        Cursor cursor = null;
        try
        {
            cursor = FavoritesStore.this.getDB().query("explorer_favs", null, null, null, null, null, null);
        }
        catch (Exception ex)
        {
            Log.e("3c.db", "Failed to load favs", ex);
        }

        TreeMap favorites = FavoritesStore.this.favorites;
        if (cursor != null)
        {
            cursor.moveToFirst();
            int num = cursor.getCount();
            // The map is cleared only when the query succeeded, so a failed query leaves earlier
            // entries in place.
            favorites.clear();

            for (int i = 0; i < num; ++i)
            {
                // Column 0 is name and column 1 is path because the query passes null for columns,
                // which yields the CREATE TABLE order.
                favorites.put(cursor.getString(0), cursor.getString(1));
                cursor.moveToNext();
            }

            cursor.close();
        }

        // Seeding runs only when nothing was loaded; each addFavorite also writes to the table, so
        // later loads find these rows and skip this block.
        if (favorites.size() == 0)
        {
            if (lib3c_root.rootAvailable)
            {
                FavoritesStore.this.addFavorite("Root", "/");
            }
            else
            {
                FavoritesStore.this.addFavorite("System", "/system");
                FavoritesStore.this.addFavorite("Vendor", "/vendor");
            }

            WifiOffDbHelper db = new WifiOffDbHelper(FavoritesStore.this.context, 2);
            // Rows are read ordered by path, and each row's path becomes a target that storage
            // volumes are checked against.
            cursor = db.getDB().query("sd_links", null, null, null, null, null, "path");
            ArrayList linked = new ArrayList();
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        linked.add(new String[] { cursor.getString(cursor.getColumnIndex("path")), cursor.getString(cursor.getColumnIndex("destination")) });
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
            db.close();
            int num = linked.size();
            ArrayList targets = new ArrayList();

            for (int i = 0; i < num; ++i)
                targets.add(((String[])linked.get(i))[0]);

            Context ctx = FavoritesStore.this.context;
            new ArrayList();
            ArrayList sd = new ArrayList();
            new ArrayList();
            new ArrayList();
            Context context = ctx.getApplicationContext();
            sd.clear();
            sd.addAll(Arrays.asList(FileUtils.getStoragePaths(context, false)));
            // With no reported storage paths, the app-specific external directories are used with
            // the per-app suffix stripped to get each volume root. For example,
            // /storage/emulated/0/Android/data/<package>/files becomes /storage/emulated/0, and
            // null entries for unavailable volumes are skipped.
            if (sd.size() == 0)
            {
                File[] paths = context.getExternalFilesDirs("");

                int i = paths.length;
                for (int k = 0; k < i; k++)
                {
                    File file = paths[k];
                    if (file != null)
                    {
                        String path = file.getPath().replace("/Android/data/" + context.getPackageName() + "/files", "");
                        sd.add(path);
                    }
                }
            }

            String[] sd_paths = (String[])sd.toArray(new String[0]);
            int sd_num = sd_paths.length;

            for (int i = 0; i < sd_num; i++)
            {
                File sdPath = new File(sd_paths[i]);
                // Volumes already listed as sd_links paths are not added.
                if (!targets.contains(sdPath.getPath()))
                {
                    String name = sdPath.getName();
                    // The name is "SD:" plus the volume's last path element, so
                    // /storage/emulated/0 gives SD:0; it is added only if neither the name nor the
                    // path is present yet.
                    name = "SD:" + name;
                    if (!favorites.containsKey(name) && !favorites.containsValue(sdPath.getPath()))
                        FavoritesStore.this.addFavorite(name, sdPath.getPath());
                }
            }
        }
    }

    /**
     * Version 1 with one table whose name is the primary key, so each name holds at most one path.
     * onUpgrade reruns the IF NOT EXISTS create, which leaves existing rows intact.
     */
    static final class Schema implements SqliteDatabaseCallback
    {
        @Override
        public String getName()
        {
            return "explorer_favs.db";
        }

        @Override
        public int getVersion()
        {
            return 1;
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db)
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS explorer_favs (name TEXT PRIMARY KEY, path TEXT)");
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion)
        {
            onCreate(db);
        }

        @Override
        public void onOpen(android.database.sqlite.SQLiteDatabase db)
        {
        }
    }
}
