/*
 * A text view with a fixed size of 0.7 times the app font size and a text color that turns grey
 * when disabled. The override of setTextSize ignores every call, so the constructor sets the size
 * through super. The color comes from android:textColor or, if none is given, from the theme
 * (black on light, white on dark), and is wrapped in a ColorStateList.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.R;
import androidx.appcompat.widget.AppCompatTextView;

import app.core.AppHelper;

public class lib3c_label extends AppCompatTextView {
	@SuppressLint("PrivateResource")
	@SuppressWarnings("deprecation")
	public lib3c_label(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode() == false) {
			super.setTextSize(.7f*AppHelper.getFontSize());
			
			int col = 0;
			
			if (attrs != null) {
				TypedArray a  = context.obtainStyledAttributes(attrs, R.styleable.TextAppearance, 0, 0);
				// A result of 0 means no color was given, which triggers the theme default below.
				col = a.getInt(R.styleable.TextAppearance_android_textColor, 0);
				a.recycle();
			} 

			if (col == 0) col = AppHelper.isLightTheme() ? Color.BLACK : Color.WHITE;
			
			int [][] states = new int [2][];
			states[0] = new int [] { -android.R.attr.state_enabled } ; // not enabled
			// A spec starting with 0 counts as empty and matches any state. ColorStateList uses
			// the first matching entry, so this fallback must come after the disabled entry.
			states[1] = new int [] { 0 }; 

			int [] colors = new int [2];
			colors[0] = 0x80808080; // disabled --> gray
			colors[1] = col; // enabled --> custom or primary
			
			setTextColor(new ColorStateList(states, colors));
		}
	}

	public lib3c_label(Context context) {
		this(context, null);
	}
	
	@Override
	public void setTextSize(float size) {
		// ignore
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
}
