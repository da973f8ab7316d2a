/*
 * List view that sizes itself to the total height of all its items, so it can sit inside a
 * scrolling parent without its own scrolling.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class lib3c_full_size_list_view extends ListView {
    public lib3c_full_size_list_view(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public lib3c_full_size_list_view(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lib3c_full_size_list_view(Context context) {
        super(context);
    }

    /**
     * Each item view is built fresh from the adapter and measured with unspecified specs, and the
     * heights are summed. With no adapter the height becomes 0.
     */
    public void setListViewHeight() {
        int totalHeight = 0;
        Adapter adapter = getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View list = adapter.getView(i, null, this);
                list.measure(0, 0);
                totalHeight += list.getMeasuredHeight();
            }
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        // This runs from setAdapter, which may come before the view is added to a layout, so
        // create layout params when none exist yet.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
        }
        params.height = totalHeight;
        setLayoutParams(params);
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        setListViewHeight();
    }
}
