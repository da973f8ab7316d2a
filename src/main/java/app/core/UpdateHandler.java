package app.core;

import android.content.Context;

/**
 * Application hook run once after the app was updated.
 */
public interface UpdateHandler {
    void onUpdate(Context context);
}
