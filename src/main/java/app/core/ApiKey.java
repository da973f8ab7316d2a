package app.core;

import android.database.sqlite.SQLiteDatabase;

/**
 * The app database (AppDatabase, TagStore): package icons and names, and per-package tags.
 * The number given is the schema version.
 */
public final class ApiKey implements SqliteDatabaseCallback {
    public final int version;

    public ApiKey(int version) {
        this.version = version;
    }

    @Override
    public String getName() {
        return "apps.db";
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS icons (package TEXT PRIMARY KEY, icon BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS names (package TEXT, name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tags (package TEXT PRIMARY KEY, tags TEXT, updated INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    }
}
