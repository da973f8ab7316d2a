package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.WeakHashMap;

/**
 * Expandable-list adapter base: subclasses build rows through the short getChildView/getGroupView
 * forms. Given a child click listener (lib3c_expandable_list_view hands it over), the adapter
 * delivers the taps on child rows to it; taps that a subclass does not handle end here.
 */
public abstract class ChildClickAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    public final Context context;
    public boolean expanded;
    public ExpandableListView.OnChildClickListener childClickListener;
    public final WeakHashMap<View, int[]> childPositions = new WeakHashMap<>();

    public ChildClickAdapter(Context context, boolean expanded) {
        this.context = context;
        this.expanded = expanded;
    }

    public abstract View getChildView(ViewGroup parent, View convertView, int groupPosition, int childPosition);

    public abstract View getGroupView(int groupPosition, View convertView, ViewGroup parent);

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = getChildView(parent, convertView, groupPosition, childPosition);
        if (childClickListener != null && view != null) {
            childPositions.put(view, new int[]{groupPosition, childPosition});
            view.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getGroupView(groupPosition, convertView, parent);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int[] position = childPositions.get(v);
        if (childClickListener != null && position != null) {
            ViewParent parent = v.getParent();
            childClickListener.onChildClick(parent instanceof ExpandableListView ? (ExpandableListView) parent : null, v,
                    position[0], position[1], getChildId(position[0], position[1]));
        }
    }
}
