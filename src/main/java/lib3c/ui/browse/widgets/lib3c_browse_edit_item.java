/*
 * Browse row that adds edit and delete actions for one favorites entry. The row's view tag holds
 * the entry index, which selects the source and destination strings in the FavoritesAdapter's
 * favorites pair. Edit opens the favorite editor with a FavoriteEditCallback. Delete asks for
 * confirmation through ConfirmDialog and passes a UriGrantRevoker for the same index and URI flag.
 */
package lib3c.ui.browse.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import app.core.ActionType;
import app.core.FavCheckListener;
import app.core.Tag;
import app.core.FavEditListener;
import app.core.UriGrantRevoker;
import app.core.FavoriteEditCallback;
import app.core.StringArrayPair;
import app.core.FavoritesAdapter;
import app.core.ConfirmDialog;

import ccc71.nm.R;

import lib3c.ui.widgets.lib3c_check_box;

public class lib3c_browse_edit_item extends lib3c_browse_item implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Both are declared as interfaces, but onClick casts them to FavoritesAdapter.
	 */
	public FavEditListener editListener = null;
	public Tag deleteListener = null;
	
    public lib3c_browse_edit_item(Activity context, int editIcon, String editText) {
    	super(context, editIcon, editText);
    }

    public lib3c_browse_edit_item(Context context) {
        super(context);
    }

    public lib3c_browse_edit_item(Context context, AttributeSet attrs)  {
        super(context, attrs);
    }
    
    /**
     * Does nothing when the layout has no cb_browser_check view.
     */
    public void setChecked(boolean isChecked) {
    	lib3c_check_box cb = findViewById(R.id.cb_browser_check);
    	if (cb != null) cb.setChecked(isChecked);
    }
    
    public void setOnCheckListener(FavCheckListener listener) {
    	
    }
    
    public void setOnDeleteListener(Tag listener) {
    	deleteListener = listener;
    }
    
    public void setOnEditListener(FavEditListener listener) {
    	editListener = listener;
    }
    
    @Override
	public final void onCheckedChanged(CompoundButton v, boolean isChecked) {
    }

	@Override
	public final void onClick(View v) {
		if (v.getId() == R.id.cb_browser_edit) {
			if (editListener != null) {
				// Only FavoritesAdapter listeners are handled; any other type fails at this cast.
				FavoritesAdapter browser = (FavoritesAdapter)editListener;
				// The caller must have set an Integer index as the view tag; with no tag, unboxing
				// throws.
				int pos = (Integer) getTag();
				// edit entry at position
				StringArrayPair favs = browser.favorites;
				String src = favs.left[pos];
				String dst = favs.right[pos];
				// Passes mode 0 where the new-favorite row passes 1.
				FavoriteEditCallback callback = new FavoriteEditCallback(browser, 0);
				FavoritesAdapter.showFavoriteEditor(browser.activity, src, dst, callback);
			}
		} else if (v.getId() == R.id.cb_browser_delete) {
			if (deleteListener != null) {
				FavoritesAdapter browser = (FavoritesAdapter)deleteListener;
				int pos = (Integer) getTag();
				// delete item at position
				StringArrayPair favs = browser.favorites;
				String src = favs.left[pos];
				String name = src;
				// Prefixes are stripped only for the message, "SD:" first and then "URI:"; for
				// example "URI:docs" gives the name "docs" and picks the URI text and
				// DELETE_FAVS_URI.
				if (name.startsWith("SD:")) name = name.substring(3);
				boolean isURI = name.startsWith("URI:");
				if (isURI) name = name.substring(4);
				Object lock = ConfirmDialog.lock;
				String msg = browser.activity.getString(isURI ? R.string.text_confirm_favs_uri_delete : R.string.text_confirm_favs_delete) + "\n" + name;
				new ConfirmDialog(browser.activity, isURI ? ActionType.DELETE_FAVS_URI : ActionType.DELETE_FAVS, msg, new UriGrantRevoker(browser, pos, isURI), true);
			}
		}
	}
}
