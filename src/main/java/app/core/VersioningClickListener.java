/*
 * Click listener that hands the clicked view to one of two static handlers on a versioning screen.
 * Mode 0 picks the primary handler, and any other mode picks the secondary one.
 */
package app.core;

import android.view.View;

import lib3c.ui.settings.activities.lib3c_versioning;

public final class VersioningClickListener implements View.OnClickListener {
    public final int mode;
    public final lib3c_versioning target;

    public VersioningClickListener(lib3c_versioning target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                lib3c_versioning.onPrimaryClick(target, v);
                break;
            default:
                lib3c_versioning.onSecondaryClick(target, v);
        }
    }
}
