package app.core;

import android.content.Context;

/**
 * Owner of a Wi-Fi on/off request (WifiStateTask).
 */
public interface WifiHandler {
    Context getContext();
}
