/*
 * Radio button that keeps the default normal typeface and ignores setTextSize calls;
 * setTextSizeInternal is the only way to change its text size. Each button drawable it receives is
 * tinted with the usage color, and gray when disabled.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import app.core.AppHelper;

/**
 * The type Lib 3 c radio button.
 */
@SuppressWarnings({"JavaDoc", "unused"})
public class lib3c_radio_button extends AppCompatRadioButton {

	/**
	 * Instantiates a new Lib 3 c radio button.
	 *
	 * @param context the context
	 */
	public lib3c_radio_button(Context context) {
		this(context, null);
	}

	/**
	 * Instantiates a new Lib 3 c radio button.
	 *
	 * @param context the context
	 * @param attrs   the attrs
	 */
	@SuppressLint("PrivateResource")
	public lib3c_radio_button(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The typeface is forced here, overriding any typeface the style or XML applied.
		setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
	}

	/**
	 * Instantiates a new Lib 3 c radio button.
	 *
	 * @param context  the context
	 * @param attrs    the attrs
	 * @param defStyle the def style
	 */
	@SuppressLint("PrivateResource")
	public lib3c_radio_button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
	}

	// size never changes
	@Override
	public void setTextSize(float size) {
		// do nothing
	}

	// sets the size, bypassing the ignored override
	public void setTextSizeInternal(float size) {
		// Calls the parent directly, because the override above discards every size.
		super.setTextSize(size);
	}

	@Override
	public void setButtonDrawable(Drawable button) {
		int color;
		if (isInEditMode()) {
			// A fixed color is used in layout previews, where AppHelper is not consulted.
			color = 0xff33b5e5;
		} else {
			color = AppHelper.getUsageColor();
		}

		// A gray usage color is swapped for black on a light theme and white on a dark one. This
		// keeps the enabled button from looking the same as the gray disabled one.
		if (AppHelper.isUsageColorGray()) {
			// convert gray to appropriate tint
			if (AppHelper.isLightTheme()) {
				color = 0xff000000;
			} else {
				color = 0xffffffff;
			}
		}

		// The disabled entry is listed first so it is matched before the enabled fallback.
		int[][] states = new int[][]{new int[]{-android.R.attr.state_enabled}, // disabled
				new int[]{0} // enabled
		};

		int[] colors = new int[]{0xff888888, color};

		ColorStateList myList = new ColorStateList(states, colors);
		// A null drawable gets no tint but is still handed to the parent.
		if (button != null) {
			button.setTintList(myList);
		}
		super.setButtonDrawable(button);
	}

}
