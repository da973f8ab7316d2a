/*
 * Backs a favorites list. Row 0 is always the single new-favorite item, and each later row shows
 * one entry of favorites.left with edit and delete buttons. Entries starting with "SD:" or "URI:"
 * are shown without that prefix and get a matching icon. The adapter is set as the new, edit and
 * delete listener of its rows. Each entry row is tagged with its index into favorites.left, so a
 * click can be mapped back to its entry. showFavoriteEditor is a static helper that opens a
 * name/path dialog and hands both fields to FavoriteEditClickListener.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import ccc71.nm.R;

import lib3c.ui.browse.widgets.lib3c_browse_edit_item;
import lib3c.ui.browse.widgets.lib3c_browse_new_fav_item;

/**
 * ADAPTER TO SHOW FAVORITES
 */
public final class FavoritesAdapter extends BaseAdapter implements ListenerMarker, Tag, FavEditListener {
    /**
     * Only the left array is read here; its length plus one is the row count, so an empty list
     * still shows the new-favorite row.
     */
    public final StringArrayPair favorites;
    public final Activity activity;
    public final lib3c_browse_new_fav_item newFavItem;
    /**
     * Theme flags and highlight color are captured once; a theme change after construction is not
     * reflected in row icons or backgrounds.
     */
    public final boolean holoTheme;
    public final boolean lightTheme;
    public final int highlightColor;

    public FavoritesAdapter(Activity context, StringArrayPair favorites) {
        // Keep a reference to the system favs
        this.favorites = favorites;
        activity = context;
        int resid;
        // The new-favorite icon picks the light or dark edit drawable under icon set one,
        // otherwise a fixed resource id.
        if (AppHelper.usesIconThemeSetOne()) {
            if (AppHelper.isLightTheme())
                resid = R.drawable.ic_action_edit_light;
            else
                resid = R.drawable.ic_action_edit;
        }
        else
            resid = 2131231372;
        // This one view is returned for row 0 on every call, with this adapter as its new-item
        // listener.
        newFavItem = new lib3c_browse_new_fav_item(context, resid);
        newFavItem.setOnNewListener(this);
        newFavItem.setFocusable(true);
        newFavItem.setSelected(true);
        holoTheme = AppHelper.usesIconThemeSetOne();
        lightTheme = AppHelper.isLightTheme();
        highlightColor = AppHelper.getTabColor();
    }

    /**
     * fav is the stored name, possibly prefixed, and path is its target; the dialog edits both,
     * and the prefix flags go to the OK listener together with the original fav.
     */
    public static void showFavoriteEditor(Activity activity, String fav, String path, FavoriteEditCallback callback) {
    	boolean isSD = fav.startsWith("SD:");
    	boolean isURI = fav.startsWith("URI:");
    	
    	@SuppressLint("InflateParams")
    	ViewGroup entryView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.at_explorer_favs_edit, null, false);
    	
    	// name
    	EditText name_text = entryView.findViewById(R.id.edit_name);
    	// Strips the prefix for editing: "URI:" is 4 characters and "SD:" is 3, so "SD:Music"
    	// shows as "Music".
    	name_text.setText(isURI ? fav.substring(4) : isSD ? fav.substring(3) : fav);
    	name_text.setContentDescription(activity.getString(R.string.text_name));
    	
    	// Path
    	EditText path_text = entryView.findViewById(R.id.edit_path);
    	path_text.setText(path);
    	path_text.setContentDescription(activity.getString(R.string.text_path));

    	AlertBuilder builder = new AlertBuilder(activity);
    	builder.setCancelable(true);
    	builder.setView(entryView);
    	builder.setCancelable(true);
    	int icon;
    	if (AppHelper.usesIconThemeSetOne()) {
    		if (AppHelper.isLightTheme())
    			icon = R.drawable.collections_collection_light;
    		else
    			icon = R.drawable.collections_collection;
    	}
    	else
    		icon = 2131231497;
    	builder.setIcon(icon);
    	builder.setTitle(R.string.text_favs);
    	builder.setPositiveButton(android.R.string.ok, new FavoriteEditClickListener(activity, fav, isURI, isSD, name_text, path_text, callback));
    	// on cancel click do nothing
    	builder.setNegativeButton(android.R.string.cancel, null);
    	builder.show(true);
    }

    @Override
    public int getCount() {
        // The first row is the new favorite item
        return favorites.left.length + 1;
    }

    /**
     * Positions are shifted by one for the new-favorite row, so callers must not pass position 0,
     * which would index -1.
     */
    @Override
    public Object getItem(int position) {
        return favorites.left[position - 1];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Two view types keep the new-favorite view and the entry rows from being recycled into each
     * other; type 0 is only row 0.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        return 1;
    }

    @Override
    public View getView(int pos, View view, ViewGroup grp) {
        View ret;
        if (pos == 0) {
            ret = newFavItem;
        }
        else {
            // skip the new favorite row
            pos = pos - 1;
            lib3c_browse_edit_item item;
            String fav = favorites.left[pos];
            boolean isSD = fav.startsWith("SD:");
            boolean isURI = fav.startsWith("URI:");
            if (isSD)
                fav = fav.substring(3);
            else if (isURI)
            	fav = fav.substring(4);
            int icon;
            // The icon depends on theme set, light or dark, and kind: URI, SD, or plain folder.
            if (holoTheme) {
            	if (lightTheme) {
            		if (isURI)
            			icon = R.drawable.holo_android_light;
            		else if (isSD)
                        icon = R.drawable.device_access_sd_storage_light;
                    else
                        icon = R.drawable.collections_collection_light;
                }
                else {
                	if (isURI)
            			icon = R.drawable.holo_android;
                	else if (isSD)
                        icon = R.drawable.device_access_sd_storage;
                    else
                        icon = R.drawable.collections_collection;
                }
            }
            else {
            	if (isURI)
            		icon = 2131231489;
                else if (isSD)
                    icon = 2131231501;
                else icon = 2131231497;
            }
            // A new row gets a weighted name and two 42dp buttons; a recycled view is always an
            // entry row because of the view types, so it only needs its name and icon updated.
            if (view == null) {
                item = new lib3c_browse_edit_item(activity, icon, fav);
                // The listeners are set below on every bind, for new and recycled rows alike.
                item.editListener = null;
                item.deleteListener = null;
                LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Weight 1 lets the name fill the width left beside the two fixed-size buttons.
                childParams.weight = 1;
                item.file_name.setLayoutParams(childParams);

                // Density turns the 5dp padding into pixels; for example, a density of 2.0 gives
                // 10px.
                float scale = item.getResources().getDisplayMetrics().density;

                // Add edit button
                {
                    LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, item.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, item.getResources().getDisplayMetrics()));
                    AppCompatImageView edit = new AppCompatImageView(activity);
                    edit.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    edit.setContentDescription(activity.getString(R.string.menu_edit));
                    if (AppHelper.usesIconThemeSetOne()) {
                    	if (AppHelper.isLightTheme())
                    		edit.setImageResource(R.drawable.ic_action_edit_light);
                    	else
                    		edit.setImageResource(R.drawable.ic_action_edit);
                    }
                    else
                        edit.setImageResource(2131231372);
                    edit.setPadding((int) (5 * scale), (int) (5 * scale), (int) (5 * scale), (int) (5 * scale));
                    item.addView(edit, cellParams);
                    // Both buttons share the item as click listener and differ only by these ids.
                    edit.setId(R.id.cb_browser_edit);
                    edit.setOnClickListener(item);
                }

                // Add delete button
                {
                    LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, item.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, item.getResources().getDisplayMetrics()));

                    AppCompatImageView delete = new AppCompatImageView(activity);
                    delete.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    delete.setContentDescription(activity.getString(R.string.text_delete));
                    if (AppHelper.usesIconThemeSetOne()) {
                    	if (AppHelper.isLightTheme())
                    		delete.setImageResource(R.drawable.navigation_cancel_light);
                    	else
                    		delete.setImageResource(R.drawable.navigation_cancel);
                    }
                    else
                        delete.setImageResource(2131231056);
                    delete.setPadding((int) (5 * scale), (int) (5 * scale), (int) (5 * scale), (int) (5 * scale));
                    item.addView(delete, cellParams);
                    delete.setId(R.id.cb_browser_delete);
                    delete.setOnClickListener(item);
                }
                ret = item;
            }
            else {
                item = (lib3c_browse_edit_item) view;
                item.setFileName(fav);
                item.setIcon(icon);
                ret = view;
            }
            // Entries at odd indexes (the 2nd, 4th and so on) get the tab color; even ones are set
            // to 0, transparent, which also clears a highlight left on a recycled view.
            if (pos % 2 != 0)
                item.setBackgroundColor(highlightColor);
            else
                item.setBackgroundColor(0);
            item.setOnEditListener(FavoritesAdapter.this);
            item.setOnDeleteListener(FavoritesAdapter.this);
            // The tag is the index into favorites.left, not the adapter position.
            ret.setTag(pos);
            // Rows that do not take focus or clicks let the ListView still deliver item clicks and
            // long clicks.
            ret.setClickable(false);
            ret.setFocusable(false);
        }
        return ret;
    }

}
