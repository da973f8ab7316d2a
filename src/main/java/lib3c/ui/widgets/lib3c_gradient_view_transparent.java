/*
 * Plain view whose background is a diagonal three-colour gradient built from the app's usage
 * colour. The gradient is cached in static fields and shared by all instances.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import app.core.AppHelper;
import core.SupportHelper;

public class lib3c_gradient_view_transparent extends View {

    public static int gradientColor;
    public static GradientDrawable gradient;

    public lib3c_gradient_view_transparent(Context context){
        this(context, null);
    }

    public lib3c_gradient_view_transparent(Context context, AttributeSet attrs) {
        super(context, attrs);

        int color;
        if (isInEditMode()) {
            color = 0xff33b5e5;
        }
        else {
            color = AppHelper.getUsageColor();
        }

        // The gradient is rebuilt only on first use or when the usage colour differs from the
        // cached one. It runs from the base colour through two darkened shades, top-left to
        // bottom-right.
        if (gradient == null || color != gradientColor) {
            gradientColor = color;

            int darken1 = SupportHelper.darkenColor(gradientColor, 64, 127);
            int darken2 = SupportHelper.darkenColor(gradientColor, -16, 127);

            gradient  = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {
                       gradientColor, darken1, darken2
            });
        }

        // Every instance gets its own drawable built from the shared gradient's state.
        setBackground(gradient.getConstantState().newDrawable());
    }
}
