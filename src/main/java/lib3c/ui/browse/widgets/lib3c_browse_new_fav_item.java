/*
 * Row with two buttons for adding a favorite. "New" opens the favorite editor with an empty source
 * and destination. The provider button launches the system folder picker,
 * ACTION_OPEN_DOCUMENT_TREE with request code 10001, after storing a FolderPickHandler in the
 * static DrawableUtils.folderPickHandler. Both actions need a FavoritesAdapter passed to
 * setOnNewListener first.
 */
package lib3c.ui.browse.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.core.IconHelper;
import app.core.ListenerMarker;
import app.core.AppHelper;
import app.core.DrawableUtils;
import app.core.FavoriteEditCallback;
import app.core.StringArrayPair;
import app.core.FolderPickHandler;
import app.core.FavoritesAdapter;

import ccc71.nm.R;

import java.lang.ref.WeakReference;

import lib3c.ui.widgets.lib3c_button;

public class lib3c_browse_new_fav_item extends LinearLayout implements View.OnClickListener {
    public final lib3c_button newButton;
    public final lib3c_button providerButton;
	public ListenerMarker newListener = null;
    
    public lib3c_browse_new_fav_item(Context context, int newIcon) {
        super(context);

        float scale = getResources ().getDisplayMetrics ().density;

        setOrientation(LinearLayout.HORIZONTAL);
        
        // 5dp in pixels, used as padding and as each button's margins; at density 3 this is 15px.
        int margins = (int) (5 * scale);
        setPadding(margins, margins, margins, margins);
        newButton = new lib3c_button(context);
        newButton.setText(R.string.text_new);
        newButton.setCompoundDrawablesWithIntrinsicBounds(newIcon, 0, 0, 0);
            LinearLayout.LayoutParams wwParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(newButton, wwParams);
        ((LinearLayout.LayoutParams)newButton.getLayoutParams()).setMargins(margins, margins, margins, margins);
    		((LinearLayout.LayoutParams)newButton.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
    		newButton.setOnClickListener(this);
    		
    		Drawable[] drawables = newButton.getCompoundDrawables();
    		// Index 0 is the left drawable set from newIcon; with newIcon 0 there is none and the
    		// resizing is skipped.
    		Drawable drawable = drawables[0];
    		if (drawable != null) {
    			Rect iconBounds = drawable.getBounds();
    			// The bounds are shrunk evenly to an 18dp box centered on the intrinsic size. At
    			// density 2, a 48px icon gives wx 36 and w 6, so the bounds run 6 to 42. Int
    			// conversion truncates odd halves, and an icon smaller than 18dp makes w negative
    			// and grows the bounds.
    			float w = iconBounds.width();
    			float wx = scale * 18; // fixed width
    			w = (w - wx) / 2;
    			iconBounds.right -= w;
    			iconBounds.left += w;
    			w = iconBounds.height();
    			float wy = scale * 18; // fixed height
    			w = (w - wy) / 2;
    			iconBounds.bottom -= w;
    			iconBounds.top += w;
    			drawable.setBounds(iconBounds);
    			// Unlike the intrinsic-bounds setter, this call keeps the bounds already on the
    			// drawable, so the resized box takes effect.
    			newButton.setCompoundDrawablesRelative(drawable, null, null, null);
    		}

        providerButton = new lib3c_button(context);
        providerButton.setText(R.string.from_provider);
            // MATCH_PARENT with weight 1 lets the provider button fill the width the new button
            // leaves.
            LinearLayout.LayoutParams wpParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        addView(providerButton, wpParams);
        ((LinearLayout.LayoutParams)providerButton.getLayoutParams()).setMargins(margins, margins, margins, margins);
    		((LinearLayout.LayoutParams)providerButton.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
    		providerButton.setOnClickListener(this);
    }

    public lib3c_browse_new_fav_item(Context context) {
        // Icon 0 means the new button gets no drawable.
        this(context, 0);
    }

    public void setIcon(final int icon) {
    	Context context = getContext();
        if (AppHelper.usesIconThemeSetTwo())
	        IconHelper.applyHueToView(icon, 0, context, null);
        else
            throw null;
    }

    public void setIcon(final Bitmap icon) {
        SparseArray iconCache = IconHelper.cache;
        throw null;
    }

    public void setTextColor(int color) {
    	newButton.setTextColor(color);
    }
    
    public void setTextSize(final float size) {
        newButton.setTextSize(size);
    }
    
    public void setOnNewListener(ListenerMarker listener) {
    	newListener = listener;
    }

	@Override
	public final void onClick(View v) {
		// Only FavoritesAdapter listeners are handled; without a listener, clicks do nothing.
		if (newListener != null) {
	    		if (v == newButton) {
				FavoritesAdapter browser = (FavoritesAdapter)newListener;
				// Passes mode 1 where the edit row passes 0.
				FavoriteEditCallback callback = new FavoriteEditCallback(browser, 1);
				FavoritesAdapter.showFavoriteEditor(browser.activity, "", "", callback);
	    		} else if (v == providerButton) {
				FavoritesAdapter browser = (FavoritesAdapter)newListener;
				Activity context = browser.activity;
				try {
					StringArrayPair favs = browser.favorites;
					// start Android action to get folder
					FolderPickHandler sfh = new FolderPickHandler();
	            	// Weak references do not keep the activity, favorites or adapter from being
	            	// collected while the handler sits in a static field.
	            	sfh.activity = new WeakReference<>(context);
					sfh.favs = new WeakReference<>(favs);
					sfh.browser = new WeakReference<>(browser);
					
					DrawableUtils.folderPickHandler = sfh;
					
					// Choose a directory using the system's file picker.
			    	Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
			    	// Asks for write access and a persistable grant on the chosen folder.
			    	intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
			    	                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			    	context.startActivityForResult (intent, 10001);
				} catch (Exception ex) {
					// Any launch failure, such as no app handling the intent, is only logged; the
					// handler stays stored.
					Log.e("3c.ui.browse", "Failed to open document tree");
				}
	    		}
		}
	}
}
