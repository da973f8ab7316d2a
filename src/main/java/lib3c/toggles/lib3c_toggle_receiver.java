package lib3c.toggles;

import android.content.BroadcastReceiver;

/**
 * Empty base type for toggle broadcast receivers.
 */
abstract public class lib3c_toggle_receiver extends BroadcastReceiver {
}
