/*
 * A ListView that stores the item click listener and sends it where clicks are handled. For a
 * BackupListAdapter, the listener goes into the adapter's own itemClickListener field. For any
 * other adapter, it is registered with the list. setAdapter and setOnItemClickListener both apply
 * the stored listener, so either can be called first.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import app.core.BackupListAdapter;

public class lib3c_list_view extends ListView implements View.OnLayoutChangeListener {

    public lib3c_list_view(Context context) {
        this(context, null);
    }

    public lib3c_list_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnLayoutChangeListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        // BackupListAdapter handles item clicks itself, so the stored listener is handed to it
        // whenever an adapter is set; for other adapters it is registered with the list.
        if (adapter instanceof BackupListAdapter) {
            // A null stored listener leaves the adapter's field unchanged.
            if (itemClickListener != null) {
                ((BackupListAdapter)adapter).itemClickListener = itemClickListener;
            }
        }
        else if (itemClickListener != null) super.setOnItemClickListener(itemClickListener);
    }

    /**
     * The last listener passed to setOnItemClickListener, including null.
     */
    public OnItemClickListener itemClickListener;
    @Override
    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        itemClickListener = listener;
        // Before any adapter is set, getAdapter returns null and the listener goes to the list
        // itself.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof BackupListAdapter) {
            ((BackupListAdapter)adapter).itemClickListener = listener;
        }
        else super.setOnItemClickListener(listener);
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }
}
