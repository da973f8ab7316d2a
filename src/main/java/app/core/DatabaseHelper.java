/*
 * Adapts SQLiteOpenHelper to a SqliteDatabaseCallback, which supplies the database name and
 * version and does the real create and upgrade work, while this class adds logging and error
 * handling around it. A failed create is logged and rethrown as a RuntimeException; a failed
 * upgrade is logged, written to a crash report and rethrown.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class DatabaseHelper extends SQLiteOpenHelper
{
    public final SqliteDatabaseCallback definition;

    public DatabaseHelper(Context context, SqliteDatabaseCallback definition)
    {
        // Passing the application context keeps the helper from referencing a shorter-lived caller
        // context; name and version are read once, at construction.
        super(context.getApplicationContext(), definition.getName(), null, definition.getVersion());
        this.definition = definition;
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        try
        {
            DatabaseHelper.this.definition.onCreate(sqLiteDatabase);
        }
        catch (Exception e)
        {
            Log.e("3c.db", "Failed to create database", e);
            throw new RuntimeException("Failed to create database", e);
        }
    }

    @Override
    public final void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
        Log.w("3c.db", "Upgrading database '" + getDatabaseName() + "' from version " + oldVersion + " to " + newVersion);
        try
        {
            DatabaseHelper.this.definition.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        }
        catch (Exception ex)
        {
            Log.e("3c.db", StringUtils.concat("Error upgrading database from version ", oldVersion, " to ", newVersion), ex);
            AppHelper.writeCrashReport(true, ex);
            // Rethrowing leaves SQLiteOpenHelper's upgrade transaction uncommitted, so the stored
            // version stays at oldVersion and the upgrade is tried again on the next open.
            throw ex;
        }
        Log.w("3c.db", "Done upgrading database '" + getDatabaseName() + "' from version " + oldVersion + " to " + newVersion);
    }
}
