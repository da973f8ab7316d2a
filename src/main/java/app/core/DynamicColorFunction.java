/*
 * Function mapping a DynamicScheme to the result of one MaterialDynamicColors method, chosen by
 * the integer fixed at construction, so one class can stand for many separate colour lookups.
 * apply casts its argument to DynamicScheme, so any other input type throws ClassCastException.
 */
package app.core;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class DynamicColorFunction implements Function {

    /**
     * Selector fixed for the object's lifetime; each value from 0 to 28 picks its own
     * MaterialDynamicColors method, and any other value, negatives included, falls to the default
     * branch.
     */
    public final int initialData;

    public DynamicColorFunction(int i) {
        this.initialData = i;
    }

    public final Object apply(Object dynamicScheme) {
        DynamicScheme scheme = (DynamicScheme) dynamicScheme;
        // Each branch calls one static MaterialDynamicColors method with the scheme and returns
        // its result unchanged; e.g. initialData 3 returns MaterialDynamicColors.G1(scheme).
        switch (this.initialData) {
            case 0:
                return MaterialDynamicColors.n1(scheme);
            case 1:
                return MaterialDynamicColors.x0(scheme);
            case 2:
                return MaterialDynamicColors.c1(scheme);
            case 3:
                return MaterialDynamicColors.G1(scheme);
            case 4:
                return MaterialDynamicColors.w0(scheme);
            case 5:
                return MaterialDynamicColors.a1(scheme);
            case 6:
                return MaterialDynamicColors.P0(scheme);
            case 7:
                return MaterialDynamicColors.K(scheme);
            case 8:
                return MaterialDynamicColors.b0(scheme);
            case 9:
                return MaterialDynamicColors.a2(scheme);
            case 10:
                return MaterialDynamicColors.g0(scheme);
            case 11:
                return MaterialDynamicColors.D0(scheme);
            case 12:
                return MaterialDynamicColors.k1(scheme);
            case 13:
                return MaterialDynamicColors.W(scheme);
            case 14:
                return MaterialDynamicColors.d0(scheme);
            case 15:
                return MaterialDynamicColors.k0(scheme);
            case 16:
                return MaterialDynamicColors.u0(scheme);
            case 17:
                return MaterialDynamicColors.O(scheme);
            case 18:
                return MaterialDynamicColors.q0(scheme);
            case 19:
                return MaterialDynamicColors.b1(scheme);
            case 20:
                return MaterialDynamicColors.J0(scheme);
            case 21:
                return MaterialDynamicColors.E(scheme);
            case 22:
                return MaterialDynamicColors.x1(scheme);
            case 23:
                return MaterialDynamicColors.f2(scheme);
            case 24:
                return MaterialDynamicColors.O1(scheme);
            case 25:
                return MaterialDynamicColors.k(scheme);
            case 26:
                return MaterialDynamicColors.G0(scheme);
            case 27:
                return MaterialDynamicColors.j(scheme);
            case 28:
                return MaterialDynamicColors.s1(scheme);
            // Reached for 29 and above or for any negative selector, so an out-of-range value
            // yields the c2 result rather than failing.
            default:
                return MaterialDynamicColors.c2(scheme);
        }
    }
}
