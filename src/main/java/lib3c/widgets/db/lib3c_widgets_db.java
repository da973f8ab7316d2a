/*
 * Supplies the file name, schema version 1 and creation step of the SQLite database that
 * lib3c_widget_gfx_table opens by default.
 */
package lib3c.widgets.db;

import android.database.sqlite.SQLiteDatabase;

import app.core.SqliteDatabaseCallback;

public class lib3c_widgets_db implements SqliteDatabaseCallback {
    @Override
    public String getName() {
        return "lib3c_widgets.db";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    /**
     * The per-widget history tables are not created here; lib3c_widget_gfx_table creates each one
     * after an insert into it fails.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creates the table of deleted widget ids
        db.execSQL("create table deleted_widgets (id integer primary key);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int old_version, int new_version) {
        // nothing to do
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    }
}
