package app.core;

import android.os.IInterface;

/**
 * A bound helper service as handed to SettingsConnector callbacks.
 */
public interface ServiceHandle extends IInterface {
}
