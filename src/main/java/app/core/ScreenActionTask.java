package app.core;

import android.content.Context;

import java.util.ArrayList;

import lib3c.service.screen.lib3c_screen_receiver;

/**
 * A task set to notify screen listeners of screen off (mode 0) or on events
 */
public final class ScreenActionTask extends BackgroundTask4<Void, Void, Void> {
    // local copy of static stuff
    public final ArrayList<ScreenListener> receivers = new ArrayList<>(lib3c_screen_receiver.listeners);
    public final Context context;
    public final int mode;

    // constructor for screen state listeners
    public ScreenActionTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    /**
     * Background worker.
     */
    @Override
    public final Void doInBackground(final Void... args) {
        switch (mode) {
            case 0:
                for (ScreenListener listener : receivers) {
                    listener.backgroundScreenOff(context);
                }
                break;
            default:
                for (ScreenListener listener : receivers) {
                    listener.backgroundScreenOn(context);
                }
                break;
        }

        return null;
    }

    /**
     * Async listener worker.
     */
    @Override
    public final void onPostExecute(Void result) {
        switch (mode) {
            case 0:
                for (ScreenListener listener : receivers) {
                    listener.postScreenOff(context);
                }
                break;
            default:
                for (ScreenListener listener : receivers) {
                    listener.postScreenOn(context);
                }
                break;
        }
    }
}
