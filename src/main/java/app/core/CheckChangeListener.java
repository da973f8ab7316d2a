package app.core;

import lib3c.ui.widgets.lib3c_check_box;

/**
 * Receives check state changes from the library check box.
 */
public interface CheckChangeListener {
	/**
	 * Process check changed events
	 *
	 * @param checkBox check box
	 * @param checked checked state
	 */
	void onCheckedChanged2(lib3c_check_box checkBox, Boolean checked);
}
