/*
 * Static wrappers for text layout direction, icons built from byte data, and layer sizing on
 * LayerDrawable.
 */
package app.core;

import android.graphics.drawable.Icon;
import android.graphics.drawable.LayerDrawable;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;

public abstract class LayoutHelpers {
    public static void setTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic TextDir) {
        builder.setTextDirection(TextDir);
    }

    public static Icon createIconFromData(int length, byte[] buffer) {
        // The arguments are taken length first, and the icon uses buffer bytes 0 to length.
        return Icon.createWithData(buffer, 0, length);
    }

    public static void setLayerGravityCenter(LayerDrawable drawable) {
        // Only the layer at index 1 is changed, so the drawable needs at least two layers.
        drawable.setLayerGravity(1, 17);
    }

    public static void setLayerSize(LayerDrawable drawable, int width, int height) {
        drawable.setLayerSize(1, width, height);
    }
}
