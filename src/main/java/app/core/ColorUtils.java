/*
 * Static helpers read the red, green and blue components of a Color at indices 0, 1 and 2, and set
 * a Configuration's colorMode.
 */
package app.core;

import android.content.res.Configuration;
import android.graphics.Color;

public abstract class ColorUtils {

  public static float getBlue (Color color) {
    return color.getComponent(2);
  }

  public static float getGreen (Color color) {
    return color.getComponent(1);
  }

  public static float getRed (Color color) {
    return color.getComponent(0);
  }
  
  public static void setColorMode(Configuration configuration, int colorMode) {
    configuration.colorMode = colorMode;
  }
}
