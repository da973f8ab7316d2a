/*
 * Grid view that sets its own height to the total of its rows, so it can show every item inside a
 * scrolling parent. The height is recomputed whenever the adapter, the column count or the
 * configuration changes.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListAdapter;

public class lib3c_full_size_grid_view extends GridView {
    /**
     * Used to step through items one row at a time; values of 0 or less are treated as 1.
     */
    public int numColumns = 1;

    public lib3c_full_size_grid_view(Context context) {
        super(context);
    }

    public lib3c_full_size_grid_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            String numColumnsValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "numColumns");
            try {
                // A missing attribute passes null, which Integer.parseInt rejects with
                // NumberFormatException. Non-numeric values do the same. Both fall back to 1
                // column.
                numColumns = Integer.parseInt(numColumnsValue);
            } catch (NumberFormatException ignored) {
                numColumns = 1;
            }
        }
    }

    public lib3c_full_size_grid_view(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            String numColumnsValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "numColumns");
            try {
                numColumns = Integer.parseInt(numColumnsValue);
            } catch (NumberFormatException ignored) {
                numColumns = 1;
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setGridViewHeight();
    }

    /**
     * Only the first item of each row is measured, with unspecified width and height, and its
     * height is added to the total. For example, 7 items in 3 columns measure items 0, 3 and 6.
     * The height is applied only if layout params already exist.
     */
    public void setGridViewHeight() {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            int columns = (numColumns > 0) ? numColumns : 1;
            int count = adapter.getCount();
            for (int i = 0; i < count; i += columns) {
                View list = adapter.getView(i, null, this);
                list.measure(0, 0);
                totalHeight += list.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.height = totalHeight;
                setLayoutParams(params);
            }
        }
    }

    @Override
    public void setNumColumns(int numcol) {
        // The field is set before the height is recomputed, so the new row count is used.
        numColumns = numcol;
        super.setNumColumns(numcol);
        setGridViewHeight();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        setGridViewHeight();
    }
}
