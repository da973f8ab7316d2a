/*
 * Per-view touch state with a drag slop worked out from density, plus one TouchCoords instance
 * shared by all instances through a static field.
 */
package app.core;

import android.content.Context;

public final class TouchState {
    public static final TouchCoords coords = new TouchCoords();
    public int count;
    public final int dragSlop;
    public int dragDistance;
    public boolean consumed;
    public boolean multiTouch;
    public boolean visible = false;
    public boolean enabled = false;

    public TouchState(Context context) {
        // Five density-independent pixels, truncated to an int: at density 2.75 that is 13.75,
        // stored as 13.
        dragSlop = (int) (5 * context.getResources().getDisplayMetrics().density);
    }
}
