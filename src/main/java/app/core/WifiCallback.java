/*
 * Declares one callback that takes an action string and the Intent that carried it.
 */
package app.core;

import android.content.Intent;

public interface WifiCallback {
    public void receiveWifi(String action, Intent intent);
}
