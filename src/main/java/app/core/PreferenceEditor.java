/*
 * SharedPreferences.Editor that stores every value as a string in the shared_prefs table of a
 * PrefsStore, keeping the store's values map in step as a cache. Writes made on the main thread go
 * only to the cache and to a static pendingWrites map, and commit later flushes them to the
 * database. Writes from other threads hit the database at once. saveWithRetry does the actual
 * insert, update or replace, then refreshes the cache and notifies listeners.
 */
package app.core;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PreferenceEditor implements SharedPreferences.Editor {
  public final PrefsStore database;
  /**
   * Static, so writes queued by any editor instance are flushed by whichever instance commits
   * next.
   */
  public static final ConcurrentHashMap pendingWrites = new ConcurrentHashMap();

  public PreferenceEditor(PrefsStore database) {
    this.database = database;
  }

  /**
   * Null values turn into removals, and values equal to the cached one, by identity or equals, are
   * skipped without touching the database.
   */
  public void putCached(String key, String value) {
    if (this.database.getDB() == null || key == null)
      return;
    if (value == null) {
      remove(key);
      return;
    }
    Object oldVal = this.database.values.get(key);
    if (oldVal == value)
      return;
    if (oldVal != null && oldVal.equals(value))
      return;
    // On the main thread the value goes into the cache at once, so reads see it before commit
    // persists it.
    if (Looper.getMainLooper() != null && Looper.getMainLooper().getThread() == Thread.currentThread()) {
      PreferenceEditor.pendingWrites.put(key, value); // batch up in background
      this.database.values.put(key, value); // Temporary save in cache
    }
    else {
      // Off the main thread the write is made right away, with up to 5 retries.
      this.saveWithRetry(5, key, value);
    }
  }

  @Override
  public SharedPreferences.Editor putString(String key, String value) {
    this.putCached(key, value);
    return this;
  }

  @Override
  public SharedPreferences.Editor putStringSet(String key, Set values) {
    // String sets are ignored; nothing is stored.
    return this;
  }

  @Override
  public SharedPreferences.Editor putInt(String key, int value) {
    this.putCached(key, String.valueOf(value));
    return this;
  }

  @Override
  public SharedPreferences.Editor putLong(String key, long value) {
    this.putCached(key, String.valueOf(value));
    return this;
  }

  @Override
  public SharedPreferences.Editor putFloat(String key, float value) {
    this.putCached(key, String.valueOf(value));
    return this;
  }

  @Override
  public SharedPreferences.Editor putBoolean(String key, boolean value) {
    this.putCached(key, String.valueOf(value));
    return this;
  }

  @Override
  public SharedPreferences.Editor remove(String key) {
    if (this.database.getDB() != null) {
      this.database.getDB().delete("shared_prefs", "key = ?", new String[]{key});
      this.database.values.remove(key);
    }
    return this;
  }

  @Override
  public SharedPreferences.Editor clear() {
    if (this.database.getDB() != null) {
      this.database.getDB().delete("shared_prefs", null, null);
      this.database.values.clear();
    }
    return this;
  }

  @Override
  public boolean commit() {
    // Make a local copy of pending writes to avoid concurrency issues
    HashMap localWrites = new HashMap(PreferenceEditor.pendingWrites);
    PreferenceEditor.pendingWrites.clear();
    if (localWrites.size() == 0)
      return true;
    // When the database is unavailable the copied writes are dropped, because the queue has
    // already been cleared, and false is returned.
    if (this.database.getDB() == null) {
      Log.e("3c.settings", "Could not commit " + localWrites.size() + " shared preferences");
      return false;
    }
    Iterator i = localWrites.keySet().iterator();
    while (i.hasNext()) {
      String key = (String) i.next();
      this.saveWithRetry(5, key, (String) localWrites.get(key));
    }
    localWrites.clear();
    return true;
  }

  @Override
  public void apply() {
    // On the main thread the flush is handed to a background task; elsewhere commit runs inline.
    if (Looper.getMainLooper() != null && Looper.getMainLooper().getThread() == Thread.currentThread())
      (new BackgroundTask3(this)).executeParallel(new Void[0]);
    else
      this.commit();
  }

  @Override
  public void finalize() throws Throwable {
    super.finalize();
  }

  public void saveWithRetry(int retry, String key, String value) {
    ContentValues v = new ContentValues();
    v.put("key", key);
    v.put("value", value);
    int rows = 0;
    try {
      // Keys already cached, including those queued from the main thread, are updated first, with
      // an insert if no row matched.
      if (this.database.values.containsKey(key)) {
        rows = this.database.getDB().update("shared_prefs", v, "key = ?", new String[]{key});
        if (rows == 0) {
          long newRows = this.database.getDB().insert("shared_prefs", null, v);
          if (newRows != -1)
            rows = 1;
        }
      }
      else {
        // New keys use replace, with update as the fallback if replace reports -1.
        long newRows = this.database.getDB().replace("shared_prefs", null, v);
        if (newRows != -1)
          rows = 1;
        else
          // Replace failed, try to update contents
          rows = this.database.getDB().update("shared_prefs", v, "key = ?", new String[]{key});
      }
      if (rows < 1) {
        Log.e("3c.settings", "Failed to save shared preference " + key + " = " + value);
        return;
      }
      // Store value in cache
      this.database.values.put(key, value);
      this.database.notifyChanged(key);
    }
    catch (Exception e) {
      // Any exception retries after 100 ms. A first call with retry 5 makes up to 6 attempts,
      // after which the value is silently dropped.
      if (retry <= 0)
        return; // give up!
      SystemClock.sleep(100L);
      this.saveWithRetry(retry - 1, key, value);
    }
  }
}
