package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

import lib3c.lib3c_root;

/**
 * SQLite3 DB helper
 */
public abstract class CachedDatabaseHelper {

	public final static String TAG = "3c.db";

	private DatabaseHelper DBHelper = null;
	
	/// record here how many time this class was opened without being closed
	private static final HashMap<String, Integer> lock_counts = new HashMap<>();

	// Opened databases, shared by helper name
	private static final HashMap<String, SQLiteDatabase> dbs = new HashMap<>();
	
	/// record here if and when this class was opened
	protected boolean opened = false;

	/// Protect possible multi-threaded access to shared resources.
	protected final static Object lock = new Object();
	
	/// Keep a reference to the context
	protected final Context context;
	
	// Keep a reference to the DB Helper interface
	protected SqliteDatabaseCallback helper = null;

	/// record a stack when the first instance was created, in order to identify leaks
	private Exception create_exception = null;

	/**
	 * Create a new instance that access DB.
	 *
	 * @param context the context to use
	 */
	public CachedDatabaseHelper(Context context, SqliteDatabaseCallback helper) {
		// Get the context
		this.context = context.getApplicationContext();
		this.helper = helper;

		// Record the creation stack to report leaks
		create_exception = new Exception("Process has leaked " + getClass().getName());

		// Keep track of how many instances use the DB
		synchronized (lock) {
			int lock_count = getLockCount();
			if (lock_count < 0)
				lock_count = 0;
			
			HashMap<String, Integer> previous = lock_counts;
			previous.put(getHelperName(), lock_count + 1);
			
			// If first time we create a new instance, open the DB too
			if (lock_count == 0) {
				openDatabase();
			}
			opened = true;
		}
	}

	public final String getHelperName() {
		return helper != null ? helper.getName() : null;
	}

	public final void openDatabase() {
		// Create the DB handler
		if (DBHelper == null)
			DBHelper = new DatabaseHelper(context, helper);
		
		// Open the DB and add it to the static list
		try {
			HashMap<String, SQLiteDatabase> previous = dbs;
			if (previous.get(getHelperName()) == null) {
				SQLiteDatabase db = DBHelper.getWritableDatabase();
				dbs.put(getHelperName(), db);
				if (db.isReadOnly()) {
					Log.e(TAG, "DB is READ-ONLY, attempting to repair");
					// close DB
					db.close();
					
					// Give the data folder back to the app
					int appUid = context.getApplicationInfo().uid;
					String dataDir = context.getApplicationInfo().dataDir;
					lib3c_root.f(lib3c_root.p(), true, String.valueOf(appUid), String.valueOf(appUid), dataDir);

					lib3c_root.e("755", dataDir, lib3c_root.p(), true);
					
					db = DBHelper.getWritableDatabase();
					dbs.put(getHelperName(), db);
					if (db.isReadOnly()) {
						Log.e(TAG, "Can't open WRITABLE DB");
					}
				}
				else if (!db.isOpen()) {
					Log.e(TAG, "DB is NOT actually opened, attempting again in 1 second");
					// close DB
					db.close();

					SystemClock.sleep(500);

					dbs.remove(getHelperName());
					openDatabase();
					return;
				}
				helper.onOpen(db);
			}
		}
		catch (Exception e) {
			Log.e(TAG, "Can't open DB", e);
		}
	}

	/**
	 * Close additional instances for this object.
	 * The real close is only triggered when no instance is opened.
	 */
	public void close() {
		if (opened) {
			// We're closed, not leaking anymore
			create_exception = null;
			opened = false;
			
			// Protect against multiple threads closing the DB and access to the shared lock count
			// Only close if no one is reusing it
			synchronized (lock) {
				int lock_count = getLockCount();
				if (lock_count > 0) {
					lock_count--;
				}
				
				// Keep track of who closed the DB and what is still opened 
				HashMap<String, Integer> previous = lock_counts;
				previous.put(getHelperName(), lock_count);
				
				if (lock_count == 0) {
					// Close DB for everyone
					SQLiteDatabase db = dbs.remove(getHelperName());
					if (db != null)
						db.close();
					// Close helper
					if (DBHelper != null) {
						DBHelper.close();
						DBHelper = null;
						helper = null;
					}
				}
			}
		}
	}
	
	/**
	 * finalizer that checks we closed all object clones.
	 */
	@Override
	public void finalize() throws Throwable {
		super.finalize();

		// Report instances that were never closed
		if ((create_exception != null || opened) && ! getClass().getSimpleName().equals("lib3c_shared_prefs")) {
			Log.w(TAG, getClass().getName() + ".close() was never called to clean-up resources", create_exception);

			new PauseTask(this, 1);
		}
	}

	/**
	 * Return a handle to the already opened db, opening it again if needed.
	 * @return the SQLiteDatabase Database handle
	 */
	public SQLiteDatabase getDB() {
		synchronized (lock) {
			// Return the already opened DB
			HashMap<String, SQLiteDatabase> previous = dbs;
			if (previous.get(getHelperName()) == null) {
				Log.e(TAG, "Error DB is NULL, lock_count = " + lock_counts.get(getHelperName()), new Exception("DB is NULL or closed"));
				synchronized (lock) {
					openDatabase();
				}
			}
			return dbs.get(getHelperName());
		}
	}

	/**
	 * Return the number of instances in memory.
	 * @return the number of open instances
	 */
	public int getLockCount() {
		HashMap<String, Integer> previous = lock_counts;
		Integer a = previous.get(getHelperName());
		if (a == null) return -1;
		return a;
	}

	/**
	 * Creates a basic instance that just contains the given DB handle.
	 *
	 * @param db an already opened DB handle 
	 */
	public CachedDatabaseHelper(Context context, SQLiteDatabase db) {
		if (context != null) {
			this.context = context.getApplicationContext();
		}
		else {
			this.context = null;
		}
		// Keep track of how many instances use the DB
		synchronized (lock) {
			HashMap<String, SQLiteDatabase> previous = dbs;
			previous.put(getHelperName(), db);
			int lock_count = getLockCount();
			if (lock_count < 0) lock_count = 0;
			HashMap<String, Integer> previousLock = lock_counts;
			previousLock.put(getHelperName(), lock_count + 1);
		}
	}
}
