package app.core;

import android.content.Context;

/**
 * Owner of a Wi-Fi on/off request (BackgroundTask5).
 */
public interface WifiHandler {
    Context getContext();
}
