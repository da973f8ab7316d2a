/*
 * Stand-in for the drag-and-drop list library com.terlici.dragndroplist (not served by any
 * registry here): a ListView whose rows are reordered by dragging their handle view.
 */
package com.terlici.dragndroplist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import app.core.FilterableListAdapter;

public class DragNDropListView extends ListView {
    public interface OnItemDragNDropListener {
        void onItemDrag(DragNDropListView parent, View view, int position, long id);

        void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);
    }

    public FilterableListAdapter dragAdapter;
    public OnItemDragNDropListener dragListener;
    public int startPosition = INVALID_POSITION;
    public View draggedView;

    public DragNDropListView(Context context) {
        super(context);
    }

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragNDropAdapter(FilterableListAdapter adapter) {
        this.dragAdapter = adapter;
        setAdapter(adapter);
    }

    public void setOnItemDragNDropListener(OnItemDragNDropListener listener) {
        this.dragListener = listener;
    }

    public boolean isDragging() {
        return startPosition != INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (startDrag(x, y)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging()) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging()) {
                    stopDrag(pointToPosition(x, y));
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isDragging()) {
                    stopDrag(INVALID_POSITION);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    // A drag starts only when the touch lands on the handle view of a row.
    public boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (dragAdapter == null || position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(dragAdapter.getDragHandler());
        if (handle == null) {
            return false;
        }
        Rect bounds = new Rect();
        handle.getHitRect(bounds);
        if (!bounds.contains(x - row.getLeft(), y - row.getTop())) {
            return false;
        }
        startPosition = position;
        draggedView = row;
        if (dragListener != null) {
            dragListener.onItemDrag(this, row, position, dragAdapter.getItemId(position));
        }
        return true;
    }

    // Dropping outside the rows puts the row back where it was.
    public void stopDrag(int endPosition) {
        int start = startPosition;
        View view = draggedView;
        startPosition = INVALID_POSITION;
        draggedView = null;
        if (endPosition == INVALID_POSITION) {
            endPosition = start;
        }
        long id = dragAdapter.getItemId(start);
        if (endPosition != start) {
            dragAdapter.moveItem(start, endPosition);
        }
        dragAdapter.onDetachedView(view);
        if (dragListener != null) {
            dragListener.onItemDrop(this, view, start, endPosition, id);
        }
        invalidateViews();
    }
}
