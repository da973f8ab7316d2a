/*
 * Swipe-to-refresh callback that makes its FileChooserDialog reload the dialog's current
 * directory, read at the moment of each refresh.
 */
package app.core;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final FileChooserDialog dialog;

    public RefreshListener(FileChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onRefresh() {
        FileChooserDialog dialog = this.dialog;
        dialog.refresh(dialog.currentDir);
    }
}
