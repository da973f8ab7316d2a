package app.core;

/**
 * Told when the MAC address typed in a lib3c_edit_mac has settled on a new valid value.
 */
public interface MacChangeListener {
	void onMacChanged(String mac);
}
