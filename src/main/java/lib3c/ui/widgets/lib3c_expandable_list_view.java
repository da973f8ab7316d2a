/*
 * Expandable list with no dividers or group indicators that hands its child click listener to
 * adapters implementing ChildClickAdapter instead of keeping it on the list. The listener is kept
 * in childClickListener, so it reaches such an adapter whether setOnChildClickListener or
 * setAdapter is called first.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import app.core.ChildClickAdapter;

public class lib3c_expandable_list_view extends ExpandableListView {

    public lib3c_expandable_list_view(Context context) {
        this(context, null);
    }

    public lib3c_expandable_list_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setDivider(null);
        setChildDivider(null);
        setGroupIndicator(null);
        // Zero indicator bounds reserve no space for the removed group indicator.
        setIndicatorBounds(0, 0);
    }

    /**
     * Passes a previously set child click listener on to adapters that handle child clicks themselves.
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof ChildClickAdapter && childClickListener != null)
            ((ChildClickAdapter) adapter).childClickListener = childClickListener;
    }

    @Override
    public void setOnChildClickListener(OnChildClickListener listener) {
        childClickListener = listener;
        ExpandableListAdapter adapter = getExpandableListAdapter();
        // Adapters of this kind get the listener in place of the list; for any other adapter the
        // list keeps it.
        if (adapter instanceof ChildClickAdapter)
            ((ChildClickAdapter) adapter).childClickListener = listener;
        else
            super.setOnChildClickListener(listener);
    }

    /**
     * Kept so that an adapter set later can be given the same listener.
     */
    public OnChildClickListener childClickListener;

    @Override
    public final void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        super.attachLayoutAnimationParameters(child, params, index, count);
    }
}
