/*
 * Passes every touch to SearchView.i and returns its result, which tells Android whether the touch
 * was consumed.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchViewTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        return SearchView.i(view, motionEvent);
    }
}
