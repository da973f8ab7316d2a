/*
 * Stand-in for the drag-and-drop list library com.terlici.dragndroplist (not served by any
 * registry here): the adapter side of DragNDropListView.
 */
package com.terlici.dragndroplist;

import android.view.View;
import android.widget.ListAdapter;

public interface DragNDropAdapter extends ListAdapter {
    // id of the view in a row that starts a drag when touched
    int getDragHandler();

    // the row at fromPosition now shows at toPosition
    void moveItem(int fromPosition, int toPosition);

    // the dragged row view is released
    void onDetachedView(View view);
}
