/*
 * Passes the given object to the dispatcher's registerOnBackInvokedCallback at overlay priority,
 * ahead of default-priority callbacks.
 */
package app.core;

import android.window.OnBackInvokedDispatcher;

public abstract class BackCallbackHelper {

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, androidx.appcompat.app.a back) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, back);
    }
}
