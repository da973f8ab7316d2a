package app.core;

import android.database.sqlite.SQLiteDatabase;

/**
 * Describes one SQLite database for the database helpers: its file name, version and the steps
 * run when it is created, upgraded or opened.
 */
public interface SqliteDatabaseCallback {
	String getName();

	int getVersion();

	void onCreate(SQLiteDatabase db);

	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	void onOpen(SQLiteDatabase db);
}
