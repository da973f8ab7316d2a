/*
 * After each global layout pass, asks the list view of the owning task's shortcut screen to lay
 * itself out again.
 */
package app.core;

import android.view.ViewTreeObserver;

import lib3c.ui.shortcuts.lib3c_shortcut_create;

public final class ShortcutLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final NetworkTask owner;
    

    public ShortcutLayoutListener(NetworkTask ipTask) {
        owner = ipTask;
    }

    @Override
    public final void onGlobalLayout() {
        ((lib3c_shortcut_create) owner.owner).listView.requestLayout();
    }
}
