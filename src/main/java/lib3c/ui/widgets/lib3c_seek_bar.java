/*
 * Each progress drawable or thumb passed in is tinted with the usage color, or with a fixed color
 * in layout previews. The android:enabled value from XML is applied when the bar is built.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.core.AppHelper;

// seek bar tinted with the usage color
@SuppressWarnings("JavaDoc")
public class lib3c_seek_bar extends AppCompatSeekBar {
	/**
	 * Instantiates a new Lib 3 c seek bar.
	 *
	 * @param context the context
	 */
	public lib3c_seek_bar(Context context) {
		this(context, null);
	}

	/**
	 * Instantiates a new Lib 3 c seek bar.
	 *
	 * @param context the context
	 * @param attrs   the attrs
	 */
	public lib3c_seek_bar(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (attrs != null) {
			// When the attribute is missing, the default keeps the bar enabled.
			boolean enabled = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "enabled", true);
			setEnabled(enabled);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	@Override
	public void setProgressDrawable(Drawable d) {
		int color;
		if (!isInEditMode()){
			color = AppHelper.getUsageColor();
		} else {
			color = 0xff33b5e5;
		}

		// d must not be null here, unlike in setThumb, which checks for it.
		d.setTint(color);
		super.setProgressDrawable(d);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setThumb(Drawable thumb) {
		// A null thumb is passed to the parent without a tint.
		if (thumb != null) {
			int color;
			if (!isInEditMode()){
				color = AppHelper.getUsageColor();
			} else {
				color = 0xff33b5e5;
			}
			thumb.setTint(color);
		}
		super.setThumb(thumb);
	}
}
