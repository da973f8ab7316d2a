/*
 * Shrinks a view to zero height while fading it out, then sets it to GONE once interpolated time
 * reaches 1.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class CollapseAnimation extends Animation {
    public final View view;
    public final int initialHeight;

    public CollapseAnimation(int original, View view) {
        this.view = view;
        initialHeight = original;
    }

    @Override
    public void applyTransformation(float time, Transformation t) {
        if (time >= 1) {
            view.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Starting from height 200, time 0.25 gives height 150 and alpha 0.75. requestLayout
        // applies the new height.
        params.height = (int) (initialHeight * (1 - time));
        view.setAlpha(1 - time);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
