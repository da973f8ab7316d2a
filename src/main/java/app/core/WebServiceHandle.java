package app.core;

import android.os.IInterface;

/**
 * A bound web service as handed to SettingsConnector callbacks (ServiceTask type 2).
 */
public interface WebServiceHandle extends IInterface {
}
