/*
 * Turns a fixed selector into one MaterialDynamicColors lookup, so a single Function class can
 * stand for many color roles. Each call casts its argument to DynamicScheme and passes it, with
 * the stored colors instance, to the method for that selector. Eight selectors (2, 4, 14, 16, 18,
 * 20, 22, 26) all resolve to highestSurface. Any selector outside 0 to 26 falls to the default
 * branch.
 */
package app.core;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class MaterialColorFunction implements Function {
    public final MaterialDynamicColors colors;
    public final int selector;

    public MaterialColorFunction(MaterialDynamicColors colors, int selector) {
        this.selector = selector;
        this.colors = colors;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        // A non-DynamicScheme argument throws ClassCastException here, before the selector is
        // checked.
        DynamicScheme dynamicScheme = (DynamicScheme) obj;
        switch (this.selector) {
            case 0:
                return MaterialDynamicColors.y0(this.colors, dynamicScheme);
            case 1:
                return MaterialDynamicColors.Z1(this.colors, dynamicScheme);
            case 2:
                // This is the first of several selectors that return the same highest-surface
                // color. Changing what one of them returns means splitting it off from the others
                // rather than editing this shared call.
                return this.colors.highestSurface(dynamicScheme);
            case 3:
                return MaterialDynamicColors.C(this.colors, dynamicScheme);
            case 4:
                return this.colors.highestSurface(dynamicScheme);
            case 5:
                return MaterialDynamicColors.A1(this.colors, dynamicScheme);
            case 6:
                return MaterialDynamicColors.Q1(this.colors, dynamicScheme);
            case 7:
                return MaterialDynamicColors.L1(this.colors, dynamicScheme);
            case 8:
                return MaterialDynamicColors.g1(this.colors, dynamicScheme);
            case 9:
                return MaterialDynamicColors.i0(this.colors, dynamicScheme);
            case 10:
                return MaterialDynamicColors.m(this.colors, dynamicScheme);
            case 11:
                return MaterialDynamicColors.K1(this.colors, dynamicScheme);
            case 12:
                return MaterialDynamicColors.B0(this.colors, dynamicScheme);
            case 13:
                return MaterialDynamicColors.V0(this.colors, dynamicScheme);
            case 14:
                return this.colors.highestSurface(dynamicScheme);
            case 15:
                return MaterialDynamicColors.D(this.colors, dynamicScheme);
            case 16:
                return this.colors.highestSurface(dynamicScheme);
            case 17:
                return MaterialDynamicColors.B(this.colors, dynamicScheme);
            case 18:
                return this.colors.highestSurface(dynamicScheme);
            case 19:
                return MaterialDynamicColors.o0(this.colors, dynamicScheme);
            case 20:
                return this.colors.highestSurface(dynamicScheme);
            case 21:
                return MaterialDynamicColors.X1(this.colors, dynamicScheme);
            case 22:
                return this.colors.highestSurface(dynamicScheme);
            case 23:
                return MaterialDynamicColors.m1(this.colors, dynamicScheme);
            case 24:
                return MaterialDynamicColors.H0(this.colors, dynamicScheme);
            case 25:
                return MaterialDynamicColors.y(this.colors, dynamicScheme);
            case 26:
                return this.colors.highestSurface(dynamicScheme);
            // Catches 27 and above as well as negative selectors. For example, selector 40 returns
            // the same value as selector 27.
            default:
                return MaterialDynamicColors.z1(this.colors, dynamicScheme);
        }
    }
}
