/*
 * CursorAdapter listing the saved search strings of one group. It keeps the unfiltered history
 * cursor apart from the displayed one. Filtering wraps the unfiltered cursor in a FilteredCursor,
 * and the delete icon on a row removes that string from the search_history table and reloads the
 * list. changeCursor closes a replaced cursor unless it is the unfiltered base, which only
 * closeCursors closes.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cursoradapter.widget.CursorAdapter;

import ccc71.nm.R;

public class SearchHistoryAdapter extends CursorAdapter implements FilterQueryProvider, View.OnClickListener {
    public final Context context;
    public final String groupId;
    /**
     * Base for every filter result; changeCursor leaves it open because FilteredCursor instances
     * wrap it.
     */
    public Cursor notFilteredCursor;

    /**
     * Refers only to the text view of the most recently inflated row.
     */
    public TextView textView;

    public SearchHistoryAdapter(Context context, Cursor c, String groupId) {
        super(context, c, false);
        this.context = context;
        this.groupId = groupId;
        this.notFilteredCursor = c;
        // The adapter is its own filter provider, so filtering goes through runQuery.
        setFilterQueryProvider(this);
    }

    public String getSearchString(int index) {
        if (mCursor != null) {
            mCursor.moveToPosition(index);
            return mCursor.getString(
                    mCursor.getColumnIndex("search_string"));
        }
        else {
            return "";
        }
    }


    public void closeCursors() {
        Cursor old = mCursor;
        try {
            // The adapter is detached from its cursor first; any error is ignored so both cursors
            // still get closed.
            super.swapCursor(null);
        }
        catch (Throwable ignored) {
        }
        // The base is closed only when it is not the displayed cursor, so no cursor is closed
        // twice.
        if (notFilteredCursor != old && notFilteredCursor != null)
            notFilteredCursor.close();
        if (old != null)
            old.close();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor == null) return;
        String str = cursor.getString(cursor.getColumnIndex("search_string"));
        TextView text = view.findViewById(R.id.text);
        text.setText(str);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        try {
            // swapCursor returns the previous cursor without closing it. It is closed here unless
            // it is the new cursor or the base.
            Cursor old = super.swapCursor(cursor);
            if (old != null && old != cursor && old != notFilteredCursor)
                old.close();
            notifyDataSetChanged();
        }
        catch (Throwable e) {
            Log.w("3c.ui.utils", "Failed to set filter " + cursor, e);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.at_search_item, parent, false);
        textView = item.findViewById(R.id.text);
        AppCompatImageView delete = item.findViewById(R.id.img);
        // The delete icon's tag is the row's text view, so onClick can read the string to delete.
        delete.setTag(textView);
        delete.setOnClickListener(this);
        UiHelper.scaleViewGroup(context, (ViewGroup)item);
        return item;
    }

    @Override
    public void onClick(View v) {
        TextView tv = (TextView)v.getTag();
        String search = tv.getText().toString();
        WifiOffDbHelper db = new WifiOffDbHelper(context);
        try {
            // Delete errors are ignored, and the list is reloaded anyway.
            db.getDB().delete("search_history", "group_id=? and search_string=?", new String[] { groupId, search });
        }
        catch (Exception e) {
        }
        // The base is replaced before changeCursor, so a displayed old base no longer matches it
        // and is closed there.
        notFilteredCursor = db.getHistory(groupId);
        db.close();
        changeCursor(notFilteredCursor);
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        // A null constraint shows the unfiltered list; any other constraint wraps the base, or
        // gives null if there is no base.
        if (constraint == null) {
            return notFilteredCursor;
        }
        else if (notFilteredCursor != null) {
            return new FilteredCursor(notFilteredCursor, constraint.toString());
        }
        else {
            return null;
        }

    }
}
