/*
 * Callback taking a firewall check-box widget and its new checked state.
 */
package app.core;

import lib3c.ui.widgets.lib3c_firewall_check_box;

public interface FirewallCheckListener {
    void onCheckChanged(lib3c_firewall_check_box widget, boolean isChecked);
}
