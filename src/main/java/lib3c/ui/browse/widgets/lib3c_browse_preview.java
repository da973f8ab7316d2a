/*
 * Browse row subclass that adds nothing; it only exposes the two constructors that build no child
 * views.
 */
package lib3c.ui.browse.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class lib3c_browse_preview extends lib3c_browse_item {
    public lib3c_browse_preview(Context context) {
        super(context);
    }

    public lib3c_browse_preview(Context context, AttributeSet attrs)  {
        super(context, attrs);
    }
}
