package lib3c.widgets.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.core.CachedDatabaseHelper;

import java.util.ArrayList;

import lib3c.widgets.data.lib3c_widget_graph;
import lib3c.widgets.lib3c_widgets;

/**
 * Each widget keeps its own table, named WIDGET_GFX_<widgetId>, with _<id> appended when a type id
 * is given. A table is created only the first time an insert into it fails.
 */
public class lib3c_widget_gfx_table extends CachedDatabaseHelper {
    private static final String         TABLE_WIDGETS = "WIDGET_GFX_";
    private static final String         KEY_TS = "timestamp";
    private static final String         KEY_VAL = "val";
    private static final String         KEY_VAL2 = "val2";
    
    
    /**
     * Only the column list. The caller adds "create table" and the table name in front of it.
     */
    private static final String CREATE_TABLE_CONTENT =
            " (" + 
            KEY_TS + " long not null, " +
            KEY_VAL + " integer not null, " +
            KEY_VAL2 + " integer not null"
            + ");";
    
    /**
     * Set to the timestamp of the last row read by getHistory. Column 0 is timestamp, because that
     * is the column order of CREATE_TABLE_CONTENT.
     */
    public long last_update = 0L;

    
    /**
     * Default constructor
     * 
     * @param context the context to use
     */
    public lib3c_widget_gfx_table(Context context) {
        super(context, new lib3c_widgets_db());
    }
    
    /**
     * Constructor with database
     * 
     * @param context the context to use
     * @param database the database to use
     */
    public lib3c_widget_gfx_table(Context context, SQLiteDatabase database) {
        super(context, database);
    }
    
    /**
     * Add a value to history
     * 
     * @param widgetId
     * @param ts
     * @param value
     * @param value2
     */
    public void addHistory(int widgetId, long ts, int value, int value2) {
        addHistory(widgetId, null, ts, value, value2);
    }
    
    /**
     * Add a value to history
     * 
     * @param widgetId
     * @param id the type id
     * @param ts
     * @param value
     * @param value2
     */
    public void addHistory(int widgetId, String id, long ts, int value, int value2) {
        try {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put(KEY_TS, ts);
            contentvalues.put(KEY_VAL, value);
            contentvalues.put(KEY_VAL2, value2);

            try {
                // Any failed insert is treated as a missing table.
                getDB().insertOrThrow(TABLE_WIDGETS + widgetId + (id != null?("_"+id):""), null, contentvalues);
            } catch (Exception e) {
                // Table missing: create it and retry
                String create = CREATE_TABLE_CONTENT;
                create = "create table " + TABLE_WIDGETS + widgetId + (id != null?("_"+id):"") + (create);
                try {
                    // If the table already exists, this create throws SQLException and the error
                    // is logged, so the recursion ends. After a successful create, the retry
                    // recurses only once more.
                    getDB().execSQL(create);
                    addHistory(widgetId, id, ts, value, value2);
                } catch (SQLException e2) {
                    Log.e("3c.widgets", "Error adding to widget history " + widgetId, e2);
                }
            }
        } catch (Exception e) {
            Log.e("3c.widgets", "Cannot save history for widget id " + widgetId + (id != null?(" key "+id):""));
        }
    }
    
    /**
     * Clear widget history
     * 
     * @param widgetId
     */
    public void clearHistory(int widgetId) {
         clearHistory(widgetId, null);
     }
     
    /**
     * Clear widget history
     * 
     * @param widgetId
     * @param id the type id
     */
    public void clearHistory(int widgetId, String id) {
        try {
            getDB().execSQL("DROP TABLE " + TABLE_WIDGETS + widgetId + (id != null?("_"+id):"") + ";");
            Log.v("3c.widgets", "Cleared widget history " + widgetId + (id != null?("_"+id):""));
        } catch (Exception e) {
            Log.e("3c.widgets", "Error clearing widget history " + widgetId + (id != null?("_"+id):"") +" - "+e.getMessage());
        }
    }

    /**
     * Get widget history
     * 
     * @param widgetId
     * @return
     */
    public ArrayList<lib3c_widget_graph> getHistory(int widgetId) {
        return getHistory(widgetId, null);
    }
    
    /**
     * Get widget history
     * 
     * @param widgetId
     * @param id the type id
     * @return
     */
    public ArrayList<lib3c_widget_graph> getHistory(int widgetId, String id) {
        try {
            // Passing no ordering clause means the rows come back in SQLite's natural order.
            // Callers treat that order as insertion order.
            Cursor cursor = getDB().query(TABLE_WIDGETS + widgetId + (id != null?("_"+id):""), null, null, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int count = cursor.getCount();
                ArrayList<lib3c_widget_graph> ret = new ArrayList<>();
                for(int i=0; i<count; i++) {
                    lib3c_widget_graph data = new lib3c_widget_graph();
                    data.ts = cursor.getLong(cursor.getColumnIndex(KEY_TS));
                    data.value1 = cursor.getInt(cursor.getColumnIndex(KEY_VAL));
                    data.value2 = cursor.getInt(cursor.getColumnIndex(KEY_VAL2));
                    ret.add(data);
                    last_update = cursor.getLong(0);
                    cursor.moveToNext();
                }
                
                cursor.close();        
                return ret;
            }
        } catch (Exception e) {
            Log.e("3c.widgets", "Error loading widget history " + e.getMessage());
            try {
                // Any read error drops the table that was read for this widget.
                clearHistory(widgetId, id);
            } catch (Exception ee) {
                // ignore
            }
        }
        return new ArrayList<>();
    }
    
    /**
     * Delete the given number of entries from the start of the history
     * @param widgetId the widget id to regulate
     * @param limit the number of entries to delete
     */
    public void regulateHistory(int widgetId, int limit) {
        regulateHistory(widgetId, null, limit);
    }

    /**
     * Delete the given number of entries from the start of the history
     * @param widgetId the widget id to regulate
     * @param id the type id
     * @param limit the number of entries to delete
     */
    public void regulateHistory(int widgetId, String id, int limit) {
        try {
            // The subquery deletes rows by timestamp, so every row that shares a timestamp with
            // one of the first "limit" rows is removed too. In that case more rows than "limit"
            // can go.
            getDB().execSQL("delete from " + TABLE_WIDGETS + widgetId + (id != null?("_"+id):"") + " where "+KEY_TS+" in (select "+KEY_TS+" from "+TABLE_WIDGETS+widgetId+(id != null?("_"+id):"")+" limit "+limit+")");
        } catch (Exception e) {
            Log.e("3c.widgets", "Error regulating widget history " + widgetId + (id != null?("_"+id):"") + " - " + e.getMessage());
        }
    }
    
    /**
     * Copy history to a different widget.
     * @param source_id where to get data
     * @param destination_id where to store data
     * @param id optional id key
     */
    public void importHistory(int source_id, int destination_id, String id) {
        // When the source has no table, getHistory returns an empty list and this loop adds
        // nothing.
        ArrayList<lib3c_widget_graph> history = getHistory(source_id, id);
        for (lib3c_widget_graph entry : history) {
            addHistory(destination_id, id, entry.ts, entry.value1, entry.value2);
        }
    }

    /**
     * Import history from one widget to another.
     * @param source_id where to get data
     * @param destination_id where to store data
     */
    public void importHistory(int source_id, int destination_id) {
        // Only graph and summary widgets have history. A summary widget stores one table for each
        // of these four keys.
        lib3c_widgets.WidgetTypes widgetType = lib3c_widgets.getWidgetType(context, source_id);
        if (widgetType == lib3c_widgets.WidgetTypes.Widget_Graph) {
            importHistory(source_id, destination_id, null);
        } else if (widgetType == lib3c_widgets.WidgetTypes.Widget_Summary) {
            importHistory(source_id, destination_id, "cpu");
            importHistory(source_id, destination_id, "batt");
            importHistory(source_id, destination_id, "temp");
            importHistory(source_id, destination_id, "net");
        }
        // otherwise not a graphical widget
    }
}
