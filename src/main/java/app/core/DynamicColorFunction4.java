/*
 * Function that maps a DynamicScheme to one of two MaterialDynamicColors entries chosen by
 * colorIndex: 0 selects r, and any other value selects D1.
 */
package app.core;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class DynamicColorFunction4 implements Function {
    public final int colorIndex;

    public DynamicColorFunction4(int how) {
        colorIndex = how;
    }

    @Override
    public Object apply(Object object) {
        switch (colorIndex) {
            case 0:
                // The argument must be a DynamicScheme, or the cast throws ClassCastException.
                return MaterialDynamicColors.r((DynamicScheme)object);
            default:
                return MaterialDynamicColors.D1((DynamicScheme)object);
        }
    }
}
