package app.core;

import android.graphics.Color;

/**
 * Colour arithmetic for drawn backgrounds.
 */
public final class ColorHelper {
    /**
     * Adds shift to each RGB channel and alphaShift to the alpha, each clamped to 0..255.
     */
    public static int shiftColor(int color, int shift, int alphaShift) {
        return Color.argb(clamp(Color.alpha(color) + alphaShift), clamp(Color.red(color) + shift),
                clamp(Color.green(color) + shift), clamp(Color.blue(color) + shift));
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
