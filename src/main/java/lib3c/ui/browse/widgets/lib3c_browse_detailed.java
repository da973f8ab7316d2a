/*
 * Row view for a file's icon, name, size, modified time, owner and permissions. setUnit stores two
 * unit values that setSize passes to DateFormats.formatSize as unit_h and then unit_w, so setUnit
 * must be called first for its units to be used. Sizes of -1, -2 and -3 and a modified date of 0
 * are handled as separate cases before any formatting.
 */
package lib3c.ui.browse.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import app.core.IconHelper;
import app.core.AppHelper;
import app.core.DateFormats;
import app.core.UiHelper;

import java.util.Date;

public class lib3c_browse_detailed extends LinearLayout {
	/**
	 * Both stay 0 until setUnit is called.
	 */
	public int unit_w;
	public int unit_h;
	
	public lib3c_browse_detailed(Context context) {
        super(context);
    }

    public lib3c_browse_detailed(Context context, AttributeSet attrs)  {
        super(context, attrs);
    }

    public void setDefaultTextColor() {
        throw null;
    }

    public void setIcon(final int icon) {
        // Under icon theme set two, the resource goes through IconHelper.applyHueToView with hue
        // 0.
        if (AppHelper.usesIconThemeSetTwo())
	        IconHelper.applyHueToView(icon, 0, getContext(), null);
        else
            throw null;
    }

    public void setIcon(final Bitmap icon) {
        SparseArray iconCache = IconHelper.cache;
        throw null;
    }

    public void setFileName(final String fileName) {
        throw null;
    }

    public void setTextColor(int color) {
        throw null;
    }

    public void setBackgroundColor(final int color) {
        throw null;
    }

    public void setSize(final long size) {
        if (size == -3) {
            throw null;
        }
        if (size == -2) {
            throw null;
        }
        if (size == -1) {
            throw null;
        }

        DateFormats.formatSize(unit_h, unit_w, size);
        throw null;
    }

    public void setModified(long date) {
        if (date == 0) throw null;
        DateFormats.formatDateTime(getContext(), new Date(date));
        throw null;
    }

    public void setUnit(int unit_h, int unit_w) {
        this.unit_h = unit_h;
        this.unit_w = unit_w;
    }

    public void setOwner(String owner) {
        throw null;
    }

    public void setPermissions(String permissions) {
        throw null;
    }

    public void setTextItalic(boolean isItalic) {
        UiHelper.setItalic(null, isItalic);
        throw null;
    }

	public void setTextSize(float size) {
        throw null;
	}
}
