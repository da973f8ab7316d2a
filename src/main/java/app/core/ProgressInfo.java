package app.core;

import android.os.Messenger;

import java.util.Date;

/**
 * One running progress, as kept in lib3c_progress_service.activeProgress: the task behind it, what
 * the progress screen shows (title, two messages, icon, two bars) and the screen bound to it.
 */
public final class ProgressInfo {
    public BackgroundTask4 future;
    public Messenger messenger;
    public boolean bound;
    public boolean finished;
    public boolean cancellable;
    public boolean indeterminate;
    public String description;
    public String title;
    public String message;
    public String message2;
    public int icon;
    public int progress;
    public int max1;
    public int progress1;
    public int type1;
    public int max2;
    public int progress2;
    public int type2;
    public Date startTime;
}
