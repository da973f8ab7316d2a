package app.core;

import android.app.Activity;
import android.content.Context;

/**
 * Writes the ZIP archive that request describes (sources, exclusions, target), with a progress
 * shown on the activity.
 */
public final class SettingsZipTask extends ProgressTask {
    public final Context zipContext;
    public final CompletionCallback request;
    public boolean success;

    public SettingsZipTask(Activity activity, String title, Context zipContext, CompletionCallback request) {
        super(activity, title, 0);
        this.zipContext = zipContext;
        this.request = request;
    }

    @Override
    public void doWork() {
        success = CommonUtils.createZipArchive(zipContext, request, this);
    }
}
