/*
 * Supplies the rows of a single-choice list dialog for a list preference. Each entry in items
 * becomes a radio button, checked when its text equals selectedValue, with an image from icons at
 * the same index when icons is given. getView reuses a recycled row or inflates one of two
 * layouts, chosen by whether icons is null. It tags each button with its position and attaches an
 * ActionClickListener that receives this adapter and the button. When icons is non-null it must be
 * at least as long as items.
 */
package app.core;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ccc71.nm.R;

import lib3c.ui.settings.prefs.lib3c_list_preference;
import lib3c.ui.widgets.lib3c_image_view;
import lib3c.ui.widgets.lib3c_radio_button;

/**
 * Adapter listing the entries of a list preference as radio buttons with optional icons
 *
 */
public class ListDialogAdapter extends BaseAdapter {
    public final lib3c_list_preference preference;
    /**
     * Entry labels; their count sets getCount and each one is compared against selectedValue to
     * decide the checked row.
     */
    public final CharSequence[] items;
    public final int[] icons;
    public final CharSequence selectedValue;

    public ListDialogAdapter(lib3c_list_preference pref, CharSequence[] items, int[] icons, CharSequence selectedValue)
    {
        preference = pref;
        this.items = items;
        this.icons = icons;
        this.selectedValue = selectedValue;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final int getCount() {
        // items must be non-null; an empty array gives an empty dialog.
        return items.length;
    }

    @Override
    public final Object getItem(int position) {
        return items[position];
    }

    @Override
    public final long getItemId(int position) {
        // The row index doubles as the stable id.
        return position;
    }

    @Override
    public View getView(int position, View item, ViewGroup parent) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        // Which layout to inflate depends only on icons, which never changes, so a recycled row
        // always matches the layout this adapter would inflate.
        if (item == null) {
            if (icons != null) {
                item = li.inflate(R.layout.lib3c_list_dialog_item, parent, false);
            }
            else {
                item = li.inflate(R.layout.lib3c_list_dialog_item_no_icons, parent, false);
            }
        }
        lib3c_radio_button rb = item.findViewById(R.id.rb_item);
        rb.setText(items[position]);
        // With a null selectedValue no row is checked; otherwise only entries equal to it are.
        rb.setChecked(items[position].equals(selectedValue));
        // The tag is rewritten on every bind, because a recycled button may still carry the index
        // of a row it showed earlier.
        rb.setTag(position);
        rb.setOnClickListener(new ActionClickListener(2, this, rb));

        lib3c_image_view iv = item.findViewById(R.id.iv_preview);
        // The preview image is set only when icons is given, so no image is set for the no-icons
        // layout.
        if (icons != null)
            iv.setImageResource(icons[position]);
        
        Configuration config = parent.getContext().getResources().getConfiguration();
        // The button follows the current configuration's layout direction, so in right-to-left
        // locales the radio sits on the right.
        rb.setLayoutDirection(config.getLayoutDirection());

        return item;
    }

}
