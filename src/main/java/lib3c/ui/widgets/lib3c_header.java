/*
 * Bold text view used as a header. Its colour follows the app's usage colour and its size comes
 * from the app font size. Later calls to setTextSize are ignored.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.core.AppHelper;

public class lib3c_header extends AppCompatTextView {

    public lib3c_header(Context context) {
        this(context, null);
    }

    public lib3c_header(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            // The super call is used because this class overrides setTextSize to do nothing.
            super.setTextSize(AppHelper.getFontSize());
            setTextColor(AppHelper.getUsageColor());
        } else {
            setTextSize(14);
            setTextColor(0xff33b5e5);
        }
        setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        // Re-applying the current state gives the header its enabled or disabled colour right
        // away.
        setEnabled(isEnabled());
    }

    @Override
    public void setTextSize(float size) {
        // Ignore attempts to set our font size
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (isEnabled()) {
            if (!isInEditMode()) {
                setTextColor(AppHelper.getUsageColor());
            }
            else {
                setTextColor(0xff33b5e5);
            }
        } else {
            if (!isInEditMode()) {
                // The mask keeps the RGB bits and cuts the alpha; an opaque colour's 0xff becomes
                // 0x80, roughly half opacity.
                setTextColor(AppHelper.getUsageColor() & 0x80ffffff);
            }
            else {
                setTextColor(0x8033b5e5);
            }
        }
    }
}
