package app.core;

import android.view.View;
import android.view.ViewTreeObserver;

import ccc71.nm.R;

/**
 * One-shot layout listener; the kind picks what is adjusted once the view is laid out.
 * Kind 0: the details tab's app list is laid out again after a reload.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object owner;
    public final int kind;

    public LayoutListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        switch (kind) {
            case 0: {
                View root = ((LoadAppsTask) owner).fragment.rootView;
                if (root != null) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    root.findViewById(R.id.apps_table).requestLayout();
                }
                break;
            }
        }
    }
}
