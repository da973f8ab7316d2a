package app.core;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Moves the given files into a destination folder with a progress screen; a file that cannot be
 * renamed is copied then deleted. Stops when CommonUtils.stopRequested is set and flags
 * CommonUtils.errorOccurred when a file could not be moved.
 */
public final class Installer extends ProgressTask {
    public final ArrayList items;
    public final FileHandle destination;

    public Installer(Activity activity, String title, ArrayList items, FileHandle destination) {
        super(activity, title, 0, false, true);
        this.items = items;
        this.destination = destination;
    }

    @Override
    public void doWork() {
        int count = items.size();
        for (int i = 0; i < count && !CommonUtils.stopRequested; i++) {
            FileHandle file = (FileHandle) items.get(i);
            updateProgress(count, i, file.getName());
            FileHandle target = AppHelper.openFileSource(destination.getPath() + "/" + file.getName());
            if (!file.renameTo(target) && !(file.copyTo(target) && file.delete())) {
                CommonUtils.errorOccurred = true;
            }
        }
        updateProgress(count, count, null);
    }
}
