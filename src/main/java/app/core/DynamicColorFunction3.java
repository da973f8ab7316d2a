/*
 * A Function that maps a DynamicScheme to a value taken from MaterialDynamicColors, with the
 * accessor chosen by an index fixed at construction. apply casts its argument to DynamicScheme and
 * returns what the static method for that index gives. Indexes 0 to 28 each select their own
 * method, and any other value, negatives included, falls to the default. A single class can
 * therefore supply many different scheme accessors, one per instance, wherever a Function is
 * expected.
 */
package app.core;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class DynamicColorFunction3 implements Function {
    /**
     * Set once in the constructor and never changed; it selects which scheme accessor every call
     * to apply uses.
     */
    public final int caseIndex;

    public DynamicColorFunction3(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public final Object apply(Object obj) {
        // Each branch casts before calling, so a non-null argument that is not a DynamicScheme
        // throws ClassCastException whichever index is set.
        switch (this.caseIndex) {
            case 0:
                return MaterialDynamicColors.e2((DynamicScheme) obj);
            case 1:
                return MaterialDynamicColors.C0((DynamicScheme) obj);
            case 2:
                return MaterialDynamicColors.V((DynamicScheme) obj);
            case 3:
                return MaterialDynamicColors.r0((DynamicScheme) obj);
            case 4:
                return MaterialDynamicColors.p((DynamicScheme) obj);
            case 5:
                return MaterialDynamicColors.t1((DynamicScheme) obj);
            case 6:
                return MaterialDynamicColors.T1((DynamicScheme) obj);
            case 7:
                return MaterialDynamicColors.z0((DynamicScheme) obj);
            case 8:
                return MaterialDynamicColors.Y((DynamicScheme) obj);
            case 9:
                return MaterialDynamicColors.W0((DynamicScheme) obj);
            case 10:
                return MaterialDynamicColors.I((DynamicScheme) obj);
            case 11:
                return MaterialDynamicColors.H((DynamicScheme) obj);
            case 12:
                return MaterialDynamicColors.w((DynamicScheme) obj);
            case 13:
                return MaterialDynamicColors.I1((DynamicScheme) obj);
            case 14:
                return MaterialDynamicColors.y1((DynamicScheme) obj);
            case 15:
                return MaterialDynamicColors.R0((DynamicScheme) obj);
            case 16:
                return MaterialDynamicColors.i1((DynamicScheme) obj);
            case 17:
                return MaterialDynamicColors.q((DynamicScheme) obj);
            case 18:
                return MaterialDynamicColors.z((DynamicScheme) obj);
            case 19:
                return MaterialDynamicColors.M1((DynamicScheme) obj);
            case 20:
                return MaterialDynamicColors.o1((DynamicScheme) obj);
            case 21:
                return MaterialDynamicColors.l1((DynamicScheme) obj);
            case 22:
                return MaterialDynamicColors.M0((DynamicScheme) obj);
            case 23:
                return MaterialDynamicColors.j1((DynamicScheme) obj);
            case 24:
                return MaterialDynamicColors.A((DynamicScheme) obj);
            case 25:
                return MaterialDynamicColors.I0((DynamicScheme) obj);
            case 26:
                return MaterialDynamicColors.N0((DynamicScheme) obj);
            case 27:
                return MaterialDynamicColors.U0((DynamicScheme) obj);
            case 28:
                return MaterialDynamicColors.T((DynamicScheme) obj);
            // Every index outside 0 to 28 reaches this branch; for example both 29 and -1 return
            // U1's result, and no exception is thrown for them.
            default:
                return MaterialDynamicColors.U1((DynamicScheme) obj);
        }
    }
}
