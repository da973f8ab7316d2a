/*
 * Forwards every checked-state change of a compound button, with its new value, to
 * lib3c_versioning.onKeepInformedChecked.
 */
package app.core;

import android.widget.CompoundButton;

import lib3c.ui.settings.activities.lib3c_versioning;

public final class DefaultCheckedListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton pref, boolean newValue) {
        lib3c_versioning.onKeepInformedChecked(pref, newValue);
    }
}
