/*
 * Touch listener that marks the touched view as the notification packs screen's header view by
 * painting its background, and clears the colour of the view marked before.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

import lib3c.notifications.activities.lib3c_notification_packs;

public final class ViewTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public ViewTouchListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            default:
                lib3c_notification_packs lib3c_notification_packs = (lib3c_notification_packs) obj;
                View view2 = lib3c_notification_packs.headerView;
                // Only a different, non-null previous view is cleared, so repeated touches on the
                // same view keep its highlight.
                if (!(view2 == null || view2 == view)) {
                    view2.setBackgroundColor(0);
                }
                lib3c_notification_packs.headerView = view;
                view.setBackgroundColor(1090519039);
                // Returning false leaves the event unconsumed, so the view's own click and touch
                // handling still runs.
                return false;
        }
    }
}
