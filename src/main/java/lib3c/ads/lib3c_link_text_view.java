/*
 * A TextView whose default movement method is LinkMovementMethod, so links in its text respond to
 * taps and key navigation without the caller setting a movement method.
 */
package lib3c.ads;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class lib3c_link_text_view extends TextView {
    @SuppressWarnings("unused")
    public lib3c_link_text_view(Context context) {
        this(context, null);
    }

    public lib3c_link_text_view(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public lib3c_link_text_view(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    public MovementMethod getDefaultMovementMethod() {
        return LinkMovementMethod.getInstance();
    }
}
