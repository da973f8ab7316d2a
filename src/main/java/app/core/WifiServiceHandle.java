package app.core;

import android.os.IInterface;

/**
 * The bound wifi service (ccc71.ws) as handed to SettingsConnector callbacks.
 */
public interface WifiServiceHandle extends IInterface {
}
