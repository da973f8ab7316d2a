/*
 * Runnable holding a view and an action code; when run, every action code clears the view's
 * context-menu background through UiHelper.
 */
package app.core;

import android.view.View;

public final class ViewRunnable implements Runnable {
    public final int action;
    public final View view;

    public ViewRunnable(int action, View view) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (action) {
            default:
                UiHelper.clearContextMenuBackground(view);
                break;
        }
    }
}
