package app.core;

import android.view.View;

import com.google.android.material.bottomappbar.BottomAppBar;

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
            case 0:
                BottomAppBar.a(view);
                break;
            case 1:
                ViewTasks.update(view);
                break;
            default:
                UiHelper.clearContextMenuBackground(view);
                break;
        }
    }
}
