package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's preferences: every value is a string row of table shared_prefs(key, value), read once
 * into {@link #values} and kept in step by PreferenceEditor. Numbers and booleans are parsed from
 * the stored strings.
 */
public final class PrefsStore extends CachedDatabaseHelper implements SharedPreferences {

    /** All stored values by key; its accessors are synchronized since editors write from any thread. */
    public final HashMap<String, String> values = new HashMap<String, String>() {
        @Override
        public synchronized String get(Object key) {
            return super.get(key);
        }

        @Override
        public synchronized String put(String key, String value) {
            return super.put(key, value);
        }

        @Override
        public synchronized String remove(Object key) {
            return super.remove(key);
        }

        @Override
        public synchronized boolean containsKey(Object key) {
            return super.containsKey(key);
        }

        @Override
        public synchronized void clear() {
            super.clear();
        }
    };

    private final Set<OnSharedPreferenceChangeListener> listeners = new HashSet<>();

    public PrefsStore(Context context) {
        super(context, new Schema());
        reload();
    }

    /** Reads all rows of shared_prefs into values. */
    public void reload() {
        SQLiteDatabase db = getDB();
        if (db == null) return;
        Cursor c = null;
        try {
            c = db.query("shared_prefs", new String[] { "key", "value" }, null, null, null, null, null);
            synchronized (values) {
                values.clear();
                while (c.moveToNext()) {
                    values.put(c.getString(0), c.getString(1));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot read shared preferences", e);
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * @param fromDatabase read the row from the database instead of the cached value
     */
    public String getString(String key, String defValue, boolean fromDatabase) {
        if (fromDatabase) {
            SQLiteDatabase db = getDB();
            if (db != null) {
                Cursor c = null;
                try {
                    c = db.query("shared_prefs", new String[] { "value" }, "key = ?", new String[] { key }, null, null, null);
                    if (c.moveToFirst()) {
                        String value = c.getString(0);
                        values.put(key, value);
                        return value != null ? value : defValue;
                    }
                    return defValue;
                } catch (Exception e) {
                    Log.e(TAG, "Cannot read preference " + key, e);
                } finally {
                    if (c != null) c.close();
                }
            }
        }
        String value = values.get(key);
        return value != null ? value : defValue;
    }

    /** getString(key, defValue, fromDatabase) under the other names callers use. */
    public String readString(String key, String defValue, boolean fromDatabase) {
        return getString(key, defValue, fromDatabase);
    }

    public String getCachedString(String key, String defValue, boolean fromDatabase) {
        return getString(key, defValue, fromDatabase);
    }

    public String getCached(String key, String defValue, boolean fromDatabase) {
        return getString(key, defValue, fromDatabase);
    }

    @Override
    public Map<String, ?> getAll() {
        synchronized (values) {
            return new HashMap<>(values);
        }
    }

    @Override
    public String getString(String key, String defValue) {
        return getString(key, defValue, false);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        String value = values.get(key);
        if (value == null) return defValues;
        Set<String> set = new HashSet<>();
        for (String item : value.split("\n")) {
            if (!item.isEmpty()) set.add(item);
        }
        return set;
    }

    @Override
    public int getInt(String key, int defValue) {
        String value = values.get(key);
        if (value == null) return defValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public long getLong(String key, long defValue) {
        String value = values.get(key);
        if (value == null) return defValue;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public float getFloat(String key, float defValue) {
        String value = values.get(key);
        if (value == null) return defValue;
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        String value = values.get(key);
        if (value == null) return defValue;
        return Boolean.parseBoolean(value.trim());
    }

    @Override
    public boolean contains(String key) {
        return values.containsKey(key);
    }

    @Override
    public PreferenceEditor edit() {
        return new PreferenceEditor(this);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Tells the registered listeners that a key changed. */
    void notifyChanged(String key) {
        OnSharedPreferenceChangeListener[] copy;
        synchronized (listeners) {
            copy = listeners.toArray(new OnSharedPreferenceChangeListener[0]);
        }
        for (OnSharedPreferenceChangeListener listener : copy) {
            listener.onSharedPreferenceChanged(this, key);
        }
    }

    /** The preferences database: one table of key/value strings. */
    static final class Schema implements SqliteDatabaseCallback {
        @Override
        public String getName() {
            return "shared_prefs.db";
        }

        @Override
        public int getVersion() {
            return 1;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS shared_prefs (key TEXT PRIMARY KEY, value TEXT)");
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
