/*
 * An image button that swaps its icon for a themed one, restyles its background by the main button
 * style, and shows its content description as a toast on long click. The constructor reads src or
 * srcCompat from XML when icon theme set two is on. It then either tints the icon with the usage
 * color (when set one is also on) or hands it to IconHelper, and setImageResource makes the same
 * choice for icons set in code. The view registers itself with super as the long-click listener,
 * while any other listener is kept in userLongClickListener and tried first.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;

import app.core.AppHelper;
import app.core.DrawableUtils;
import app.core.IconHelper;
import app.core.UiHelper;

@SuppressLint("AppCompatCustomView")
public class lib3c_image_button extends AppCompatImageButton implements View.OnLongClickListener {
	/**
	 * A caller's listener. When it returns false, onLongClick falls back to the description toast.
	 */
	public View.OnLongClickListener userLongClickListener; 
	
	@SuppressWarnings("deprecation")
	@SuppressLint("RestrictedApi")
	public lib3c_image_button(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			if (AppHelper.usesIconThemeSetTwo() && attrs != null) {
				// The raw XML value is read. A resource reference arrives as "@" followed by the
				// numeric id, and other forms are not themed here.
				String drawable = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "src");
				if (drawable == null) drawable = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "srcCompat");
				
				if (drawable != null) { // check for null first in case it's not specified
					if (drawable.startsWith("@")) {
						int resid = Integer.parseInt(drawable.substring(1)); // remove @
						if (AppHelper.usesIconThemeSetOne()) {
							Drawable d = DrawableUtils.getTintedDrawable(context, resid, AppHelper.getUsageColor());
							setImageDrawable(d);
						} else {
							IconHelper.applyIconResource(resid, 0, context, this);
							if (!isEnabled()) {
								// Dims a disabled button with the same filter that
								// setEnabled(false) applies.
								setColorFilter(0x80ffffff, Mode.MULTIPLY);
							}
						}
					}
				}
				
				// check for background=#0 to enable long clicks
				String bg = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background");
				// A "#0" background turns on long clicks and returns early, which skips the
				// button-style background, padding and margins below.
				if (bg != null && bg.equals("#0")) {
					setOnLongClickListener(this);
					return;
				}
			}

			// Style 0 makes the background transparent. A positive style with an existing
			// background picks buttonDrawables[style-1], so style 1 uses index 0. Negative styles
			// leave the background as it is.
			int theme = UiHelper.getMainButtonStyle(context);
			
			if (theme == 0) {
				setBackgroundColor(Color.TRANSPARENT);
			} else if (theme > 0 && getBackground() != null) {
				float px = getContext().getResources().getDisplayMetrics().density; 
				
				int resBackground = UiHelper.buttonDrawables[theme-1]; 
				setBackgroundResource(resBackground);

				// Padding is in dp scaled by density: 10 dp horizontal below style 15, otherwise
				// 15 dp. For example, density 2 and style 3 give 20 px horizontal and 16 px
				// vertical.
				int horiz = (int)((theme<15?10:15)*px);
				int vert = (int)(8*px);
				setPadding(horiz, vert, horiz, vert);
				
				// Only styles 13 and 14 get the background multiplied by the usage color.
				if (theme >= 13 && theme <= 14) {
					setSupportBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
					setSupportBackgroundTintList(ColorStateList.valueOf(AppHelper.getUsageColor()));
				}
				
				ViewGroup.LayoutParams params = getLayoutParams();
				// Layout params can still be null while the constructor runs. In that case
				// instanceof is false and the margins are skipped.
				if (params instanceof ViewGroup.MarginLayoutParams) {
	                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
	                
	                int margin = (int)(1*px);
	                marginParams.setMargins(margin, margin, margin, margin);
				}
			}
		}
		
		// Passing this sends the listener to super through the override below.
		setOnLongClickListener(this);
	}
	
	public lib3c_image_button(Context context) {
		this(context, null);
	}
	
	@Override
	public void setImageResource(int resid) {
		if (AppHelper.usesIconThemeSetTwo()) {
			if (AppHelper.usesIconThemeSetOne()) {
				Drawable d = DrawableUtils.getTintedDrawable(this.getContext(), resid, AppHelper.getUsageColor());
				this.setImageDrawable(d);
			} else {
				IconHelper.applyIconResource(resid, 0, this.getContext(), this);
				// On the IconHelper path, the padding becomes 10 dp on every side and replaces any
				// padding set by the constructor.
				int padding = (int) (this.getContext().getResources().getDisplayMetrics().density * 10);
				this.setPadding(padding, padding, padding, padding);
				if (!isEnabled()) {
					setColorFilter(0x80ffffff, Mode.MULTIPLY);
				}
			}
		} else {
			super.setImageResource(resid);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		// Enabling clears the color filter entirely, so any other filter set earlier is dropped as
		// well.
		if (enabled)
			setColorFilter(null);
		else
			setColorFilter(0x80ffffff, Mode.MULTIPLY); 
	}
	
	/**
	 * Actually show a toast on long click
	 * @return true if action was shown
	 */
	public final boolean showDescriptionToast() {
		String description = getContentDescription() == null ? null : getContentDescription().toString();
		if (description != null && description.length() != 0) {
			int coordinates[] = new int[2];
        	this.getLocationInWindow(coordinates);
        	Toast toast = Toast.makeText(getContext(), description, Toast.LENGTH_SHORT);
        	// Anchors the toast at the top-start of the window. x moves left 12 px per two
        	// characters (integer division) and y moves up 128 px. For example, a 10-character
        	// description at x=400 gives x=340.
        	toast.setGravity(Gravity.START | Gravity.TOP, coordinates[0] - description.length()/2*12, coordinates[1] - 128);
            toast.show();
            return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
	 */
	@Override
	public final boolean onLongClick(View v) {
		// The user listener runs first. Only when it returns false is the toast shown, and that
		// result is returned.
		if (userLongClickListener != null) {
			if (!userLongClickListener.onLongClick(v)) return showDescriptionToast();
		} else {
			return showDescriptionToast();
		}
		return true;
	}
	
	@Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
		// Only this view itself reaches super. Any other listener, including null, just replaces
		// userLongClickListener, so the toast fallback stays active.
		if (l == this) super.setOnLongClickListener(l);
    	else userLongClickListener = l;
    }
}
