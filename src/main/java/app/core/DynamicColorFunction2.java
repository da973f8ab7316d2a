/*
 * Wraps three Material color utility calls in one Function and picks one by kind. Kinds 0 and 1
 * take a DynamicScheme argument with a stored TonalPalette or Hct. Any other kind passes an Hct
 * argument to a stored TemperatureCache. The runtime type of source must suit the kind, or the
 * cast throws ClassCastException.
 */
package app.core;

import com.google.android.material.color.utilities.DynamicColor;
import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.Hct;
import com.google.android.material.color.utilities.TemperatureCache;
import com.google.android.material.color.utilities.TonalPalette;

import java.util.function.Function;

public final class DynamicColorFunction2 implements Function {
    public final int kind;
    public final Object source;

    public DynamicColorFunction2(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return DynamicColor.b((TonalPalette) this.source, (DynamicScheme) obj);
            case 1:
                return DynamicColor.a((Hct) this.source, (DynamicScheme) obj);
            default:
                // Every kind other than 0 and 1, including negative values, reaches this branch.
                return TemperatureCache.a((TemperatureCache) this.source, (Hct) obj);
        }
    }
}
