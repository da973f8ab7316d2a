/*
 * Forwards a value change to a Material Slider listener, casting the untyped slider argument to
 * Slider.
 */
package app.core;

import com.google.android.material.slider.Slider;

public abstract class SliderDispatcher {
   public static void dispatchValueChange(Slider.OnChangeListener l, Object sliderObj, float value, boolean fromUser) {
      l.onValueChange((Slider) sliderObj, value, fromUser);
   }
}
