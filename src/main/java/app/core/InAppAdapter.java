/*
 * List adapter for purchasable items, backed by parallel arrays in which names[i] is the key and
 * details[i] holds a title at [0] and a price at [1]. getView reuses or inflates a row. A key
 * containing "//" becomes a centered go-pro entry; any other key shows a cleaned title and either
 * a thank-you or a price, depending on the license check. The row tag carries the key to buy, or
 * null when the item is already owned.
 */
package app.core;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import ccc71.nm.R;

public final class InAppAdapter extends BaseAdapter {
    public String[] names;
    public String[][] details;
    public Context context;
    public String selectedItem;
    public boolean highlightSelected;

    public int getCount() {
        // Taking the shorter length keeps getView from indexing past the end of either array when
        // they differ in size.
        return Math.min(names.length, details.length);
    }

    public Object getItem(int i) {
        return names[i];
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup parent) {
        // Recycled rows keep the settings of their last use, so every branch below resets gravity,
        // visibility and tag.
        if (view == null) view = LayoutInflater.from(this.context).inflate(R.layout.lib3c_inapp_item, parent, false);

        AppCompatTextView text_name = (AppCompatTextView) view.findViewById(R.id.button_inapp);
        AppCompatTextView text_price = (AppCompatTextView) view.findViewById(R.id.price_inapp);

        String key = this.names[i];
        try {
            if (key != null && key.contains("//")) {
                // Go PRO...
                text_name.setText(R.string.go_pro);
                text_name.setGravity(Gravity.CENTER);
                text_price.setVisibility(View.GONE);
                // The tag set here is the key that click handling reads back.
                view.setTag(key);
                return view;
            }

            // Get the details
            String[] sku_details = this.details[i];

            // A null details entry falls back to the key. For example, a title "Pro (AppName key)"
            // becomes "Pro" once the key suffix is removed.
            text_name.setText(((sku_details != null ? sku_details[0] : key)).replace(" (" + context.getString(R.string.app_name) + ")", "").
                    replace(" (" + context.getString(R.string.app_name) + " key)", "").
                    replace(" (" + context.getString(R.string.app_name) + " (root))", ""));
            text_name.setGravity(Gravity.NO_GRAVITY);

            // Already owned items show a thank-you instead of a price
            if (LicenseCheck.isFeatureEnabled(context, key, true)) {
                text_price.setText(context.getString(R.string.thank_you));
                // A null tag marks the row as needing no purchase.
                view.setTag(null);
            }
            else {
                sku_details = this.details[i];
                text_price.setText(((sku_details != null ? sku_details[1] : "unknown")));
                view.setTag(key);
            }

            // Background highlight
            if (this.selectedItem != null && this.selectedItem.equals(key) && this.highlightSelected)
                view.setBackgroundColor(AppHelper.getUsageColor() & 0x40ffffff);
            else view.setBackgroundColor(0);

            // Restores the price view, which a recycled go-pro row may have left hidden.
            text_price.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
            // On failure the row is still returned, possibly only partly filled.
            Log.e("3c.ui", "Failed to get view", e);
        }

        return view;
    }

}
