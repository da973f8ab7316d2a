/*
 * Per-view touch state with a pixel padding worked out from density, plus one TouchCoords instance
 * shared by all instances through a static field.
 */
package app.core;

import android.content.Context;

public final class TouchState {
    public static final TouchCoords lock = new TouchCoords();
    public int count;
    public final int iconPaddingPx;
    public boolean visible = false;
    public boolean enabled = false;

    public TouchState(Context context) {
        // Five density-independent pixels, truncated to an int: at density 2.75 that is 13.75,
        // stored as 13.
        iconPaddingPx = (int) (5 * context.getResources().getDisplayMetrics().density);
    }
}
