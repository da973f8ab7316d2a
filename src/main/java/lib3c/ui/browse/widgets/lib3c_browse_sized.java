/*
 * Row view for a name, a size in kilobytes and a usage bar. Sizes of -1 and -2 are handled before
 * the general case. setProgress divides usedKb by 32 until it fits in an int; for example
 * 3,000,000,000 becomes 93,750,000.
 */
package lib3c.ui.browse.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class lib3c_browse_sized extends LinearLayout {
	
    public lib3c_browse_sized(Context context) {
        super(context);
    }

    public lib3c_browse_sized(Context context, AttributeSet attrs)  {
        super(context, attrs);
    }

    public void setFileName(final String fileName) {
        throw null;
    }

    public void setSize(final long valueKb) {
        if (valueKb == -2) {
            throw null;
        }
        if (valueKb == -1) {
            throw null;
        }
        throw null;
    }

    public void setProgress(long usedKb, long totalKb) {

        while (usedKb > Integer.MAX_VALUE) {
        	usedKb /= 32;
        }
        throw null;
    }

    public void setBackgroundColor(final int color) {
        throw null;
    }
}
