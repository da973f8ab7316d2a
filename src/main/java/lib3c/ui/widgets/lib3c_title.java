package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.core.AppHelper;

/**
 * A bold TextView with a fixed size larger than the preferred font size
 *
 */
public class lib3c_title extends AppCompatTextView {
	public lib3c_title(Context context) {
		this(context, null);
	}
	
	public lib3c_title(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (!isInEditMode()) {
			float fontsize = AppHelper.getFontSize();
	    	// 20% larger than the preferred size, e.g. 15 sp gives 18 sp; super is used because
	    	// the override below does nothing.
	    	super.setTextSize(fontsize*1.2f);
		} else {
	    	// This goes to the empty override, so in the preview the size stays at its default.
	    	setTextSize(16);
		}
		setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		setEnabled(isEnabled());
	}
	
	/**
	 * Every outside call to setTextSize is ignored, so the size set in the constructor remains.
	 */
	@Override
	public void setTextSize (float size) {
		// prevent the title from being changed in size
	}
}
