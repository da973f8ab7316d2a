/*
 * Callback that receives a switch button and its new checked state.
 */
package app.core;

import lib3c.ui.widgets.lib3c_switch_button;

public interface SwitchChangeListener {
	void onSwitchChanged(lib3c_switch_button view, boolean isChecked);
}
