/*
 * Grid view that, with more than one column, makes every cell in a row as tall as its tallest
 * cell. This is done for rows that come into view as it scrolls. It also restores the remembered
 * first visible position after a configuration change or a change of column count.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class lib3c_grid_view extends GridView {
    /**
     * Holds the first visible adapter position seen at the last scroll.
     */
    public int firstVisibleRow;
    public int numColumns;

    public lib3c_grid_view(Context context) {
        super(context);
    }

    public lib3c_grid_view(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lib3c_grid_view(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * cnt is the old first position minus the new one. When negative (scrolling forward), the last
     * |cnt| children are processed. Otherwise the first cnt children are. For example, moving from
     * 0 to 4 with 12 children handles children 8 to 11. Each cell's minimum height is cleared
     * before it is measured at half the grid width, so an old minimum does not inflate the result.
     */
    private void setRowHeight(int first_visible) {
        if (getAdapter() == null) {
            return;
        }
        int cnt = firstVisibleRow - first_visible;
        int fv, lv;
        if (cnt < 0) {
            fv = cnt + getChildCount();
            lv = getChildCount();
        } else {
            fv = 0;
            lv = cnt;
        }
        for (int i = fv; i < lv; i += numColumns) {
            int mh = 0;
            for (int j = i; j < numColumns + i; j++) {
                View v = getChildAt(j);
                if (v != null) {
                    v.setMinimumHeight(0);
                    v.measure(MeasureSpec.makeMeasureSpec(getWidth() / 2,
                            MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,
                            MeasureSpec.UNSPECIFIED));
                    if (v.getMeasuredHeight() > mh) {
                        mh = v.getMeasuredHeight();
                    }
                }
            }
            if (mh > 0) {
                for (int j = i; j < numColumns + i; j++) {
                    View v = getChildAt(j);
                    if (v != null) {
                        v.setMinimumHeight(mh);
                    }
                }
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // With one column there are no rows to even out or restore.
        if (numColumns > 1) {
            setSelection(firstVisibleRow);
        }
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only called when numColumns exceeds 1, so the row loop always advances.
        if (numColumns > 1) {
            int fv = this.getFirstVisiblePosition();
            if (firstVisibleRow != fv) {
                setRowHeight(fv);
                firstVisibleRow = fv;
            }
        }
    }

    @Override
    public void setNumColumns(int numcol) {
        numColumns = numcol;
        super.setNumColumns(numcol);
        if (numColumns > 1) {
            setSelection(firstVisibleRow);
        }
    }
}
