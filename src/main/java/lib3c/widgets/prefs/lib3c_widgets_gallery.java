/*
 * Shows one preview per widget id in a horizontal gallery and reports which widget the user lands
 * on. The constructor loads the widget id list, then builds one preview view per id on a
 * background task. Only when that task finishes does it attach the adapter and select the stored
 * widget id. The adapter hands out those prebuilt previews by position and binds each to its
 * widget id. Selection changes flow through onItemSelected into mWidgetId and the optional
 * listener, and recycle detaches the adapter and releases the previews.
 */
package lib3c.widgets.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import app.core.BackgroundTask4;

import java.util.ArrayList;

import lib3c.widgets.lib3c_widget_base;

/**
 * A gallery that selects a widget by showing its preview
 */
@SuppressLint("InlinedApi")
public class lib3c_widgets_gallery extends Gallery implements android.widget.AdapterView.OnItemSelectedListener {
    /**
     * Callback receiving this gallery and the widget id that became selected, not its position.
     */
    public interface OnWidgetChangeListener {
        void onWidgetChange(View view, int widget);
    }

    /**
     * One preview per position, filled in order by the constructor's background task and read by
     * getView. getView reads it while synchronized on the list, and recycle empties it.
     */
    private final ArrayList<lib3c_widgets_preview> previews = new ArrayList<>();
    /**
     * Set by recycle under the previews lock, so the background task stops adding previews.
     */
    private boolean recycled;
    /**
     * Widget ids in gallery order, so adapter position i shows wids.get(i); the list stays empty
     * in the layout editor.
     */
    private final ArrayList<Integer> wids;
    private final Context mContext;
    /**
     * Widget id the gallery treats as current. It may be set before the adapter is attached, in
     * which case the background task's completion applies it through setCurrentWidget.
     */
    private int mWidgetId;
    private OnWidgetChangeListener mListener;

    /**
     * Adapter over wids whose item id equals its position, which getCurrentWidget relies on to map
     * the selection back to a widget id. Data-set observers are never stored, so the gallery is
     * not told when wids changes.
     */
    private final SpinnerAdapter listAdapter = new SpinnerAdapter() {
        @Override
        public int getCount() {
            return wids.size();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return android.widget.Adapter.IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Reuses the recycled view when one is given; otherwise it takes the prebuilt preview for
        // this position, creating one when the slot is empty or out of range. Only a freshly
        // obtained view is bound to its widget id, and binding a new id makes the preview refresh
        // itself.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            lib3c_widgets_preview preview;

            if (convertView != null) {
                preview = (lib3c_widgets_preview) convertView;
            } else {
                synchronized (previews) {
                    try {
                        preview = null;
                        // If the background task has not yet built this position, the list is
                        // shorter, and a new preview is made without being stored.
                        if (previews.size() > position) {
                            preview = previews.get(position);
                        }

                        // Create one!
                        if (preview == null) {
                            preview = new lib3c_widgets_preview(mContext);
                            if (previews.size() > position) {
                                previews.set(position, preview);
                            }
                        } else {
                            // Restores full opacity on a prebuilt preview before it is shown
                            // again.
                            preview.setAlpha(1.0f);
                        }
                    } catch (Exception e) {
                        Log.e("3c.widgets", "Failed to get widget preview, creating fake one (leak)!", e);
                        preview = new lib3c_widgets_preview(mContext);
                    }
                }
            }

            // Make sure we do this one!
            if (position >= 0 && position < wids.size() && convertView == null) {
                int wid = wids.get(position);
                preview.setWidgetId(wid);
            }
            else {
                Log.e("3c.widgets", "widget gallery " + this + " cannot switch widget n\u00b0" + position + " / " + convertView);
            }

            return preview;
        }
    };

    public lib3c_widgets_gallery(Context context) {
        this(context, null, 0);
    }

    public lib3c_widgets_gallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public lib3c_widgets_gallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        previews.clear();

        // Create the widget previews in a background task
        if (isInEditMode()) {
            wids = new ArrayList<>();
        } else {
            wids = lib3c_widget_base.getWidgetIds(context);
            // The count is captured before the task starts, so the task builds exactly one preview
            // per id known at construction.
            final int N = wids.size();
            //noinspection AnonymousInnerClassMayBeStatic
            new BackgroundTask4<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    for (int position = 0; position < N; position++) {
                        lib3c_widgets_preview view = new lib3c_widgets_preview(context);
                        // Each preview gets full width and a 90dp height; at a density of 2.0 that
                        // is 180 pixels.
                        float dp = lib3c_widgets_gallery.this.getContext().getResources().getDisplayMetrics().density;
                        Gallery.LayoutParams params1 = new Gallery.LayoutParams(
                                Gallery.LayoutParams.MATCH_PARENT,
                                (int) (90.0f * dp));
                        view.setLayoutParams(params1);
                        synchronized (previews) {
                            if (recycled) {
                                view.recycle();
                                break;
                            }
                            previews.add(view);
                        }
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    if (recycled)
                        return;
                    // The adapter is attached only after every preview exists, so getView finds a
                    // prebuilt preview at each position.
                    setAdapter(listAdapter);

                    // Initialize spinner from config
                    setCurrentWidget(mWidgetId);
                }
            }.executeParallel();
        }
    }

    /**
     * Maps the selected item id, which the adapter makes equal to the position, back to a widget
     * id. With no selection the id is invalid, so the lookup throws and 0 is returned.
     */
    public int getCurrentWidget() {
        try {
            return wids.get((int) getSelectedItemId());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Position of mWidgetId in wids, or 0 when the list is empty or the id is absent, so an
     * unknown id reads as the first entry.
     */
    public int getSelectedIndex() {
        int len = wids.size();
        if (len == 0)
            return 0;
        for (int i = 0; i<len; i++) {
            if (wids.get(i) == mWidgetId)
                return i;
        }
        return 0;
    }

    public int getWidgetCount() {
        return wids.size();
    }

    /**
     * Selects the entry after mWidgetId with animation; for wids [5, 8, 12] and mWidgetId 8,
     * position 2 is selected. Nothing happens at the last entry or for an id not in the list, and
     * mWidgetId itself changes only when onItemSelected runs.
     */
    public void moveToNext() {
        int len = wids.size();
        if (len == 0)
            return;
        for (int i = 0; i<len; i++) {
            if (wids.get(i) == mWidgetId) {
                if (i + 1 < len && getSelectedItemPosition() != i + 1) {
                    setSelection(i + 1, true);
                }
                break;
            }
        }
    }

    /**
     * Mirror of moveToNext: selects the entry before mWidgetId, and does nothing at position 0 or
     * for an unknown id.
     */
    public void moveToPrevious() {
        int len = wids.size();
        if (len == 0)
            return;
        for (int i = 0; i<len; i++) {
            if (wids.get(i) == mWidgetId) {
                if (i - 1 >= 0) {
                    if (getSelectedItemPosition() != i - 1) {
                        setSelection(i - 1, true);
                    }
                }
                break;
            }
        }
    }

    /**
     * Records the newly selected widget id and notifies the listener only when it differs from
     * mWidgetId, so reselecting the same widget stays silent. It runs only once this gallery is
     * registered as its own item-selected listener, which setWidgetId does.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mWidgetId != getCurrentWidget()) {
            mWidgetId = getCurrentWidget();
            if (mListener != null)
                mListener.onWidgetChange(this, getCurrentWidget());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    /**
     * Detaches the adapter first so the gallery stops requesting views, then recycles each preview
     * and empties the list. A new adapter is needed before previews can be shown again.
     */
    public void recycle() {
        setAdapter(null);

        synchronized (previews) {
            recycled = true;
            int len = previews.size();
            for (int i = 0; i<len; i++) {
                lib3c_widgets_preview prev = previews.get(i);
                if (prev != null)
                    prev.recycle();
            }
            previews.clear();
        }
    }

    /**
     * Reloads only the preview currently shown, and does nothing when no view is selected.
     */
    public void refreshCurrentPreview() {
        lib3c_widgets_preview prev = (lib3c_widgets_preview) getSelectedView();
        if (prev != null)
            prev.refreshView();
    }

    /**
     * An id of -1 is ignored entirely. Any other id is stored even if it is not in wids, and its
     * position is selected with animation only when it is not already selected.
     */
    public void setCurrentWidget(int wid) {
        if (wid == -1)
            return;
        mWidgetId = wid;

        int len = wids.size();
        if (len == 0)
            return;
        for (int i=0; i<len; i++) {
            if (wids.get(i) == mWidgetId) {
                if (getSelectedItemPosition() != i)
                    setSelection(i, true);
                return;
            }
        }
    }

    public void setOnWidgetChangeListener(OnWidgetChangeListener listener) {
        mListener = listener;
    }

    /**
     * Moves the selection to a widget without reporting it, because the item-selected listener is
     * cleared around setCurrentWidget. Afterwards this gallery is registered as the listener,
     * which enables onItemSelected for later user changes; nothing happens if the id is already
     * current.
     */
    public void setWidgetId(int widget_id) {
        if (mWidgetId != widget_id) {
            mWidgetId = widget_id;

            // Avoid callback
            setOnItemSelectedListener(null);
            setCurrentWidget(mWidgetId);
            setOnItemSelectedListener(this);
        }
    }
}
