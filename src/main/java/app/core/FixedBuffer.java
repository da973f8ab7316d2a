package app.core;

import android.database.sqlite.SQLiteDatabase;

/**
 * The icon bitmap cache database (PackageIconCache): scaled bitmaps keyed by name.
 * The number given is the schema version.
 */
public final class FixedBuffer implements SqliteDatabaseCallback {
    public final int version;

    public FixedBuffer(int version) {
        this.version = version;
    }

    @Override
    public String getName() {
        return "icons.db";
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS bitmaps (name TEXT PRIMARY KEY, icon BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    }
}
