package app.core;

import android.view.View;

/**
 * The callbacks that a drag-and-drop list (DragNDropListView) calls on its adapter.
 */
public interface ListAdapterExtras {
    // id of the view in a row that starts a drag when touched
    int getDragHandler();

    // the row at fromPosition now shows at toPosition
    void moveItem(int fromPosition, int toPosition);

    // the dragged row view is released
    void onDetachedView(View view);
}
