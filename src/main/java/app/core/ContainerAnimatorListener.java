/*
 * Forwards each animation frame to a static helper chosen by kind. Kind 0 casts the target to
 * ClippableRoundedCornerLayout and passes it with the animator to
 * MaterialMainContainerBackHelper.a. Any other kind casts it to DrawerLayout and passes it to
 * DrawerLayoutUtils.a. If the target does not match its kind, the cast throws ClassCastException
 * on the first frame.
 */
package app.core;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.internal.ClippableRoundedCornerLayout;
import com.google.android.material.motion.MaterialMainContainerBackHelper;
import com.google.android.material.navigation.DrawerLayoutUtils;

public final class ContainerAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final ViewGroup target;

    public ContainerAnimatorListener(ViewGroup viewGroup, int kind) {
        this.kind = kind;
        this.target = viewGroup;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (kind) {
            case 0:
                MaterialMainContainerBackHelper.a((ClippableRoundedCornerLayout) target, valueAnimator);
                return;
            default:
                DrawerLayoutUtils.a((DrawerLayout) target, valueAnimator);
                return;
        }
    }
}
