package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ccc71.nm.R;

import lib3c.ui.settings.prefs.lib3c_list_preference;

/**
 * Font size list: each entry is shown in the size it stands for; mode 0 the text size of the
 * app, 1 the text size of the tabs.
 */
public final class FontSizeChoiceListener extends ListDialogAdapter {
    public static final float[] TAB_SIZES = { 9f, 11.7f, 14.4f, 18f, 22.5f };
    public final CharSequence[] values;
    public final int mode;

    public FontSizeChoiceListener(lib3c_list_preference pref, CharSequence[] entries, CharSequence[] values, int[] icons, CharSequence selected, int mode) {
        super(pref, entries, icons, selected);
        this.values = values;
        this.mode = mode;
    }

    @Override
    public final View getView(int position, View item, ViewGroup parent) {
        View view = super.getView(position, item, parent);
        TextView text = view.findViewById(R.id.rb_item);
        String value = values[position].toString();
        if (mode == 0) {
            text.setTextSize(AppHelper.parseFontSize(value));
        } else {
            int index = 2;
            try {
                index = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
            }
            text.setTextSize(index >= 0 && index < TAB_SIZES.length ? TAB_SIZES[index] : TAB_SIZES[2]);
        }
        return view;
    }
}
