/*
 * Handles received broadcasts: it first initializes lib3c_root with the context, and for a
 * MY_PACKAGE_REPLACED action it creates a ServiceTask and then runs an UpdateHandler. That handler
 * is a new lib3c_updated instance when one can be created and cast, and a DefaultUpdateHandler
 * otherwise.
 */
package lib3c.ui.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.ServiceTask;
import app.core.UpdateHandler;
import app.core.DefaultUpdateHandler;

import lib3c.lib3c_root;
import lib3c.ui.lib3c_updated;

public class lib3c_application_updated extends BroadcastReceiver {
    public static final int DEFAULT_STATE = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {

        lib3c_root.init(context);

        String action = intent.getAction();
        if ("android.intent.action.MY_PACKAGE_REPLACED".equals(action)) {
            new ServiceTask(4, this, context);

            // See if we have a custom updater and run it
            Class<?> entryClass = lib3c_updated.class;
            UpdateHandler entry;
            try {
                // Any exception falls back to the default handler, including a ClassCastException
                // if lib3c_updated is not an UpdateHandler.
                entry = (UpdateHandler) entryClass.newInstance();
            }
            catch (Exception e) {
                entry = new DefaultUpdateHandler();
            }
            entry.onUpdate(context);
        }
    }
}
