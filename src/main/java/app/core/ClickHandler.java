/*
 * In mode 0 a click returns a pack's download row to its idle state. It restores the download icon
 * matching the activity's light or dark theme, hands the icon's clicks back to the activity's
 * download listener, and zeroes and hides the progress bar. It then cancels the row's background
 * task when one is present. The untyped fields are cast only inside the matching branch.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import ccc71.nm.R;

import lib3c.notifications.activities.lib3c_download_packs;
import lib3c.ui.widgets.lib3c_edit_text;
import lib3c.ui.widgets.lib3c_progress_bar;

/**
 * Mode 0 cancels a pack download; other modes do nothing.
 */
public final class ClickHandler implements View.OnClickListener {
    public final Object dialog;
    public final int mode;
    public final Object owner;
    public final Object target;
    public final KeyEvent.Callback view;

    /**
     * Arguments map to fields as obj to owner, callback to view, obj2 to target, and obj3 to
     * dialog. In mode 0 they must be a PackDownloadClickListener, an AppCompatImageView, a
     * lib3c_progress_bar and a BackgroundTask4 or null, or the casts throw ClassCastException on
     * click.
     */
    public ClickHandler(Object obj, KeyEvent.Callback callback, Object obj2, Object obj3, int i) {
        this.mode = i;
        this.owner = obj;
        this.view = callback;
        this.target = obj2;
        this.dialog = obj3;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                PackDownloadClickListener packDownloadClickListener = (PackDownloadClickListener) this.owner;
                AppCompatImageView imageView = (AppCompatImageView) this.view;
                lib3c_progress_bar progressBar = (lib3c_progress_bar) this.target;
                BackgroundTask4 task = (BackgroundTask4) this.dialog;
                lib3c_download_packs activity = packDownloadClickListener.activity;
                if (activity.lightTheme) {
                    imageView.setImageResource(R.drawable.ic_cloud_download_black);
                } else {
                    imageView.setImageResource(R.drawable.ic_cloud_download_white);
                }
                // After this, the next tap on the icon goes to the activity's listener instead of
                // this handler.
                imageView.setOnClickListener(activity.downloadClickListener);
                progressBar.setProgress(0);
                // 8 is View.GONE, so the bar stops taking layout space as well as being hidden.
                progressBar.setVisibility(8);
                // The task may be null when no download was started for this row.
                if (task != null) {
                    task.cancel(false);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
