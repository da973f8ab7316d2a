/*
 * Handles taps on the image button of a pack row, and index picks the action. With index 0 the
 * button's listener and image are cleared, and a NetworkTask is run in parallel for the package
 * name of the PackStatus tagged on the button. With any other index the button turns into an undo
 * icon and the row's progress bar is shown. The store page is then opened in store mode, or a
 * DownloadTask is started otherwise. The button then gets a ClickHandler that holds the started
 * task, which is null in store mode.
 */
package app.core;

import android.os.Build;
import android.view.View;
import android.widget.TableLayout;

import androidx.appcompat.widget.AppCompatImageView;

import ccc71.nm.R;

import lib3c.lib3c_root;
import lib3c.notifications.activities.lib3c_download_packs;
import lib3c.ui.widgets.lib3c_progress_bar;

/**
 * Pack download listener
 */
public final class PackDownloadClickListener implements View.OnClickListener {

    /**
     * Pack download button listener
     * @param activity the activity for which we handle clicks
     * @param index the action index
     */
    public PackDownloadClickListener(lib3c_download_packs activity, int index) {
        this.index = index;
        this.activity = activity;
    }
    public final lib3c_download_packs activity;

    @Override
    public void onClick(View v) {
        final AppCompatImageView button = (AppCompatImageView) v;
        switch (index) {
            case 0: {
                // The listener is removed so that further taps cannot start more tasks while this
                // one is running.
                button.setOnClickListener(null);
                button.setImageResource(0);
                final String packname = ((PackStatus) button.getTag()).packageName;

                new NetworkTask(this, packname, button, 6).executeParallel();
                break;
            }
            default: {
                // The button's view id doubles as its row position in the package table.
                final int position = button.getId();
                if (activity.lightTheme == false) {
                    button.setImageResource(R.drawable.content_undo);
                } else {
                    button.setImageResource(R.drawable.content_undo_light);
                }
                // retrieve and show the progress bar
                TableLayout layout = activity.findViewById(R.id.package_list);
                // The progress bar sits at table child position + 1; for example, button id 2 uses
                // child 3.
                final lib3c_progress_bar pb = (lib3c_progress_bar) layout.getChildAt(position + 1);
                pb.setVisibility(View.VISIBLE);

                BackgroundTask4 timer = null;
                if (activity.storeMode == true) {
                    // open the store page
                    UiHelper.openUrl(activity.getApplicationContext(),
                            activity.getString(R.string.text_store_url) + ((PackStatus) button.getTag()).packageName);
                } else {
                    // call the download task asynchronously
                    final String packname = ((PackStatus) button.getTag()).url;
                    // The last argument is true only on a device that is not rooted and runs API
                    // 24 or later.
                    final BackgroundTask4 dlTask = new DownloadTask(activity.getApplicationContext(), new TimerWrapper(this, button, pb, 0),
                            packname, !lib3c_root.isRooted() && Build.VERSION.SDK_INT >= 24);
                    timer = dlTask.executeUI();
                }

                // add the cancel event for a download
                final BackgroundTask4 backgroundTask = timer;
                button.setOnClickListener(new ClickHandler(this, button, pb, backgroundTask, 0));
            }
        }
    }

    /**
     * Index to identify what we should do
     */
    public final int index;
}
