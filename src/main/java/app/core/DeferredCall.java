/*
 * Runnable that, when run, passes a stored target and int value to a static method chosen by kind.
 * Kind 0 casts the target to ResourcesCompat.FontCallback and calls that class's b. Any other kind
 * casts it to SideSheetBehavior and calls its b. A target of the wrong type throws
 * ClassCastException in run.
 */
package app.core;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.sidesheet.SideSheetBehavior;

final public class DeferredCall implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    public DeferredCall(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ResourcesCompat.FontCallback.b(
                        (ResourcesCompat.FontCallback) target,
                        value
                );
                return;
            default:
                SideSheetBehavior.b(
                        (SideSheetBehavior) target,
                        value
                );
                return;
        }
    }
}
