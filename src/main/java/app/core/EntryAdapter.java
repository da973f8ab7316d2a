package app.core;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lib3c.ui.widgets.lib3c_drop_down;

/**
 * Rows of a lib3c_drop_down popup: each entry with its optional colour and icon (parallel arrays
 * matched by index); the selected row is shown in bold.
 */
public final class EntryAdapter extends BaseAdapter {
    public final lib3c_drop_down dropDown;
    public final String[] entries;
    public final int[] colors;
    public final int[] icons;
    public int selected = -1;
    public IntResultCallback itemListener;

    public EntryAdapter(lib3c_drop_down dropDown, String[] entries, int[] colors, int[] icons) {
        this.dropDown = dropDown;
        this.entries = entries != null ? entries : new String[0];
        this.colors = colors;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return entries.length;
    }

    @Override
    public Object getItem(int position) {
        return entries[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        float scale = parent.getContext().getResources().getDisplayMetrics().density;
        int padding = (int) (14 * scale);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppHelper.getFontSize());
        text.setText(entries[position]);
        text.setTypeface(null, position == selected ? Typeface.BOLD : Typeface.NORMAL);
        if (colors != null && position < colors.length && colors[position] != 0)
            text.setTextColor(colors[position]);
        else
            text.setTextColor(dropDown.getTextColors());
        int icon = icons != null && position < icons.length ? icons[position] : 0;
        text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        text.setCompoundDrawablePadding(padding / 2);
        return text;
    }
}
