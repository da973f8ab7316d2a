/*
 * Horizontal list row with a square icon and a single-line file name, built in code by the
 * Activity constructor. The Context and AttributeSet constructors create no child views, so
 * icon_view and file_name stay null and the setters that use them need the Activity constructor.
 * Resource icons follow the same theme check in the constructor and in setIcon(int).
 */
package lib3c.ui.browse.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.IconHelper;
import app.core.AppHelper;
import app.core.UiHelper;

import ccc71.nm.R;

import lib3c.ui.widgets.lib3c_text_view;

public class lib3c_browse_item extends LinearLayout  {
	/**
	 * Read after the text view is created so that setDefaultTextColor can restore it after
	 * setTextColor.
	 */
	public int default_color;
	public lib3c_text_view file_name;
	public AppCompatImageView icon_view;
	
    public lib3c_browse_item(Activity context, int icon, String fileName) {
        super(context);

        float scale = getResources ().getDisplayMetrics ().density;

        setOrientation(HORIZONTAL);        
        setGravity(Gravity.CENTER_VERTICAL);
        
        // FILL_PARENT lets the name take the width left after the fixed-size icon.
        LinearLayout.LayoutParams fwParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        LinearLayout.LayoutParams iconParams = null;
        
        // icon
        icon_view = new AppCompatImageView (context);
        icon_view.setScaleType (ImageView.ScaleType.FIT_CENTER);
        // Under icon theme set two, the resource is drawn through IconHelper with hue 0 instead of
        // being set directly.
        if (AppHelper.usesIconThemeSetTwo())
	        IconHelper.applyHueToView(icon, 0, context, icon_view);
        else
        	icon_view.setImageResource (icon);
        // 5dp of padding in pixels; at density 2.0 this is 10px. The icon box is 42dp, or 84px at
        // the same density.
        int btnIconPixels = (int) (5 * scale);
        icon_view.setPadding(btnIconPixels, btnIconPixels, btnIconPixels, btnIconPixels);
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42.0f, getResources().getDisplayMetrics());
        
        addView(icon_view, iconParams = new LinearLayout.LayoutParams(iconSize, iconSize));
        iconParams.gravity = Gravity.CENTER;
        
        // file name
        file_name = new lib3c_text_view(context);
        file_name.setSingleLine();
        // Middle ellipsis keeps both the start and the end of a long name visible.
        file_name.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        file_name.setText(fileName);
        file_name.setGravity(Gravity.CENTER_VERTICAL);

        addView(file_name, fwParams);

        // Read after the text view is created, so it holds the view's initial text color.
        default_color = file_name.getTextColors().getDefaultColor();
    }

    public lib3c_browse_item(Context context, AttributeSet attrs)  {
        super(context, attrs);
    }
    
    public lib3c_browse_item(Context context) {
        super(context);
    }
    
    public void setDefaultTextColor() {
    	file_name.setTextColor(default_color);
    }
    
    public void setTextColor(int color) {
    	file_name.setTextColor(color);
    }

    public void setIcon(final int icon) {
    	Context context = getContext();
        if (AppHelper.usesIconThemeSetTwo())
	        IconHelper.applyHueToView(icon, 0, context, icon_view);
        else
	        icon_view.setImageResource(icon);
    }

    public void setIcon(final Bitmap icon) {
    	SparseArray iconCache = IconHelper.cache;
    	// Removes any tag_hue value left on the view before a raw bitmap is shown.
    	icon_view.setTag(R.id.tag_hue, null);
    	icon_view.setImageBitmap(icon);
    }
    
    public void setFileName(final String fileName) {
    	file_name.setText(fileName);
    }

    public void setTextSize(final float size) {
        file_name.setTextSize(size);
    }
    
    public void setTextItalic(boolean isItalic) {
        UiHelper.setItalic(file_name, isItalic);
    }
}
