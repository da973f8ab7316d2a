/*
 * Adapter behind a lib3c_drop_days dropdown that shows one row per label, each with a checkbox.
 * The selection lives in a boolean array indexed by position. Rows find their state through tags:
 * the row's tag is its checkbox, and the checkbox's tag is the row index. A click on a row flips
 * the array entry and the box, and the change listener writes that value back. The widget is held
 * only weakly, and getView degrades to a blank view once it is gone.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import lib3c.ui.widgets.lib3c_check_box;
import lib3c.ui.widgets.lib3c_drop_days;
import lib3c.ui.widgets.lib3c_text_view;

public final class DayAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
    /**
     * Never null; a null argument becomes an empty array, so getCount returns 0.
     */
    public final String[] items;
    public final int[] itemColors;
    public final float textSize;
    /**
     * Weak reference, so the adapter does not keep the dropdown widget alive.
     */
    public final WeakReference<lib3c_drop_days> viewRef;
    /**
     * checked[i] holds the state of items[i]; both arrays have the same length.
     */
    public boolean[] checked;
    public int defaultTextColor;

    public DayAdapter(lib3c_drop_days view, String[] items) {
        this.viewRef = new WeakReference<>(view);
        Context context = view.getContext();
        ColorStateList textColors = view.getTextColors();
        this.defaultTextColor = textColors.getDefaultColor();
        // The color read from the widget's text colors is replaced by the theme: a light theme
        // uses the dark background color for text, and any other theme uses the light one.
        if (AppHelper.isLightTheme()) {
            this.defaultTextColor = context.getResources().getColor(android.R.color.background_dark);
        } else {
            this.defaultTextColor = context.getResources().getColor(android.R.color.background_light);
        }
        if (items != null) {
            this.items = items;
        } else {
            this.items = new String[0];
        }
        this.checked = new boolean[this.items.length];
        this.itemColors = null;

        this.textSize = view.getTextSize();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int index) {
        return items[index];
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        lib3c_drop_days w = this.viewRef.get();
        if (w == null) {
            // With the widget gone, a recycled view is returned as is; with neither convertView
            // nor parent, the result is null.
            return (convertView != null || parent == null) ? convertView : new View(parent.getContext());
        }
        Context context = w.getContext();
        if (context == null) return (convertView != null || parent == null) ? convertView : new View(parent.getContext());
        LinearLayout item;
        lib3c_check_box checkBox = null;
        TextView text = null;

        if (convertView != null) {
            // A recycled row must have been built by this method, with the checkbox as child 0 and
            // the text as child 1, or the casts fail.
            item = (LinearLayout) convertView;
            checkBox = (lib3c_check_box) item.getChildAt(0);
            text = (TextView) item.getChildAt(1);
        } else {
            item = new LinearLayout(w.getContext());

            checkBox = new lib3c_check_box(context);
            checkBox.setPreventTouch(true);
            checkBox.setOnCheckedChangeListener(this);
            // The row's tag points to its checkbox, so onClick can find the box from the clicked
            // row.
            item.setTag(checkBox);
            item.addView(checkBox, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            text = new lib3c_text_view(context);
            item.addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            // Paddings are in density-independent units. For example, density 2.0 gives a left of
            // 10 px and an other of 30 px. With setPadding(left, top, right, bottom), left and
            // bottom get 5 dp while top and right get 15 dp.
            float scale = context.getResources().getDisplayMetrics().density;
            int left = (int) (5 * scale);
            int other = (int) (15 * scale);
            text.setPadding(left,other,other,left);
            text.setGravity(Gravity.CENTER);

            item.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The index is set before setChecked because setChecked fires onCheckedChanged, which
        // reads this tag. Setting it after would write a recycled row's state into its previous
        // index.
        checkBox.setTag(index);
        checkBox.setChecked(this.checked[index]);
        text.setText(items[index]);
        // A nonzero entry in itemColors overrides the text color; zero, or no array, falls back to
        // defaultTextColor.
        if (itemColors != null && itemColors[index] != 0)
            text.setTextColor(itemColors[index]);
        else
            text.setTextColor(defaultTextColor);

        item.setOnClickListener(this);

        return item;
    }

    @Override
    public boolean hasStableIds()
    {
        // IDs are the positions themselves, as getItemId returns the index.
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean value) {
        // Depends on the Integer tag that getView sets before it calls setChecked.
        Integer pos = (Integer) checkbox.getTag();
        this.checked[pos] = value;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false, so touch events are never consumed here.
        return false;
    }

    @Override
    public void onClick(View v) {
        // v is the row, whose tag getView set to its checkbox.
        lib3c_check_box checkbox = (lib3c_check_box) v.getTag();
        Integer pos = (Integer) checkbox.getTag();
        boolean newState = !this.checked[pos];
        this.checked[pos] = newState;
        // setChecked triggers onCheckedChanged, which stores the same new state again.
        checkbox.setChecked(newState);
    }
}
