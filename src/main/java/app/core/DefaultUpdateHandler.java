package app.core;

import android.content.Context;

/**
 * Update handler used when the application provides none: nothing to migrate.
 */
public final class DefaultUpdateHandler implements UpdateHandler {
    @Override
    public final void onUpdate(Context context) {
    }
}
