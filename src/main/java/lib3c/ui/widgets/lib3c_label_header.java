/*
 * Bold header text at 0.7 times the app font size, drawn in the usage color. In the layout editor
 * a fixed color is used instead. The setTextSize override ignores later size changes, so the
 * constructor calls super directly.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.core.AppHelper;

@SuppressWarnings("deprecation")
public class lib3c_label_header extends AppCompatTextView {
	
	public lib3c_label_header(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			super.setTextSize(.7f*AppHelper.getFontSize());
			setTextColor(AppHelper.getUsageColor());
		} else {
			setTextColor(0xff33b5e5);
		}
		setTypeface(Typeface.DEFAULT, Typeface.BOLD);
	}
	
	public lib3c_label_header(Context context) {
		this(context, null);
	}
	
	@Override
	public void setTextSize(float size) {
		// ignore
	}
}
