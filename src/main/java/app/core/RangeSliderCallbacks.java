/*
 * Forwards a value change to the listener, casting the source to RangeSlider; any other type
 * throws ClassCastException.
 */
package app.core;

import com.google.android.material.slider.RangeSlider;

public abstract class RangeSliderCallbacks {
    public static void notifyRangeChanged(final RangeSlider.OnChangeListener onChangeListener, final Object o, final float n, final boolean b) {
        onChangeListener.onValueChange((RangeSlider) o, n,  b);
    }
}
