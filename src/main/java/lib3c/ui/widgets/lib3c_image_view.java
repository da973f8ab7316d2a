/*
 * An image view that applies the icon theme to its image, both for src or srcCompat from XML and
 * for setImageResource calls in code. When icon theme sets one and two are both on, the plain
 * image is tinted with the usage color through a color filter. When only set two is on, IconHelper
 * supplies the icon.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.AppHelper;
import app.core.IconHelper;

public class lib3c_image_view extends AppCompatImageView {
	
	public lib3c_image_view(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode() == false && AppHelper.usesIconThemeSetTwo()) {
			if (attrs != null) {
				String drawable = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "src");
				if (drawable == null) drawable = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "srcCompat");

				if (drawable != null) { // check for null first in case it's not specified
					if (drawable.startsWith("@")) {
						int resid = Integer.parseInt(drawable.substring(1)); // remove @

						if (AppHelper.usesIconThemeSetOne()) {
							// This goes through the override below, which also applies the
							// usage-color filter.
							setImageResource(resid);
							setColorFilter(AppHelper.getUsageColor());
						} else {
							IconHelper.applyIconResource(resid, 0, context, this);
						}
					}
				}
			}
		}
	}
	
	public lib3c_image_view(Context context) {
		this(context, null);
	}
	
	@Override
	public void setImageResource(int resid) {
		// Resource 0, edit mode, or a disabled set two all go straight to super, so the themed
		// path only sees real ids.
		if (isInEditMode() || !AppHelper.usesIconThemeSetTwo() || resid == 0) {
			super.setImageResource(resid);
		} else if (AppHelper.usesIconThemeSetOne()) {
			super.setImageResource(resid);
			setColorFilter(AppHelper.getUsageColor());
		} else {
			IconHelper.applyIconResource(resid, 0, getContext(), this);
		}
	}
}
