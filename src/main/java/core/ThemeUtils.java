package core;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Theme lookups.
 */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** The colour the context's theme gives the attribute, or defaultColor when it gives none. */
    public static int resolveColor(Context context, int attr, int defaultColor) {
        TypedArray a = context.obtainStyledAttributes(new int[] { attr });
        try {
            return a.getColor(0, defaultColor);
        } finally {
            a.recycle();
        }
    }
}
