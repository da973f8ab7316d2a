package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * The app's database: Wi-Fi networks kept off (wifi_off), kernel/TCP profiles (profile), search
 * history (search_history) and linked folders (sd_links).
 */
public final class WifiOffDbHelper extends CachedDatabaseHelper {

    /** Profile type flag: the boot (TCP) profile, the base other profiles build on. */
    public static final long TYPE_BOOT = 1;
    /** Profile type flag: the watch profile, started at boot. */
    public static final long TYPE_WATCH = 4;

    public WifiOffDbHelper(Context context) {
        super(context, new Schema());
    }

    /**
     * @param table which table the caller uses: 0 wifi_off, 1 profile, 2 sd_links (all live in the
     *              same database)
     */
    public WifiOffDbHelper(Context context, int table) {
        this(context);
    }

    // ---- wifi_off

    /** Network ids (WifiConfiguration.networkId) the user keeps off. */
    public ArrayList<Integer> getNetworkIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor c = null;
        try {
            c = getDB().query("wifi_off", new String[] { "id" }, null, null, null, null, null);
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot read Wi-Fi networks", e);
        } finally {
            if (c != null) c.close();
        }
        return ids;
    }

    // ---- profile

    private PackEntry queryProfile(String selection, String[] args) {
        Cursor c = null;
        try {
            c = getDB().query("profile", new String[] { "id", "type", "profile" }, selection, args, null, null, "id");
            if (c.moveToFirst()) {
                PackEntry pe = new PackEntry(c.getString(2));
                pe.lastRunTime = c.getLong(0);
                pe.nextRunTime = c.getLong(1);
                return pe;
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot read profile", e);
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    public PackEntry loadProfile(long id) {
        return queryProfile("id = ?", new String[] { String.valueOf(id) });
    }

    /** The boot (TCP) profile, or null. */
    public PackEntry getProfile() {
        return queryProfile("(type & ?) != 0", new String[] { String.valueOf(TYPE_BOOT) });
    }

    /** The watch profile (its id is the profile started at boot), or null. */
    public PackEntry getWatch() {
        return queryProfile("(type & ?) != 0", new String[] { String.valueOf(TYPE_WATCH) });
    }

    /** Inserts the entry as a new row and sets its lastRunTime to the row id. */
    public boolean save(PackEntry pe) {
        ContentValues values = new ContentValues();
        values.put("type", pe.nextRunTime);
        values.put("profile", pe.toString());
        long id = getDB().insert("profile", null, values);
        if (id == -1) return false;
        pe.lastRunTime = id;
        return true;
    }

    // ---- search_history

    /** Adds a search to the group's history; false when it is already there. */
    public boolean addHistory(String group, String search) {
        Cursor c = null;
        try {
            c = getDB().query("search_history", new String[] { "search_string" }, "group_id = ? and search_string = ?",
                    new String[] { group, search }, null, null, null);
            if (c.moveToFirst()) return false;
        } finally {
            if (c != null) c.close();
        }
        ContentValues values = new ContentValues();
        values.put("group_id", group);
        values.put("search_string", search);
        return getDB().insert("search_history", null, values) != -1;
    }

    /** The group's searches, newest first, with columns _id and search_string. */
    public Cursor getHistory(String group) {
        return getDB().rawQuery("SELECT rowid AS _id, search_string FROM search_history WHERE group_id = ? ORDER BY rowid DESC",
                new String[] { group });
    }

    static final class Schema implements SqliteDatabaseCallback {
        @Override
        public String getName() {
            return "lib3c.db";
        }

        @Override
        public int getVersion() {
            return 1;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS wifi_off (id INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS profile (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, profile TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS search_history (group_id TEXT, search_string TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS sd_links (path TEXT, destination TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
        }
    }
}
