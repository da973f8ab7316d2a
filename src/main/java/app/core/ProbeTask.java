/*
 * Reads the owner fragment's state count off the UI thread, stores it as a magnitude plus an
 * update flag, then may refresh the owner's options menu on the UI thread. Mode 0 refreshes on any
 * positive count; other modes also drop themselves from runningTasks and refresh only when the
 * owner is not busy and root is available.
 */
package app.core;

import lib3c.lib3c_root;

public final class ProbeTask extends BackgroundTask4<Void, Void, Void> {
    public final int mode;
    public final BootToggleFragment owner;

    public ProbeTask(final BootToggleFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Void doInBackground(final Void... params) {
        switch (mode) {
            case 0:
                // get boot value
                final int bootState = owner.getStateCount();
                owner.bootState = bootState;
                if (owner.bootState < 0) {
                    owner.hasUpdate = true;
                    // A negative count signals an update: -3 becomes bootState 3 with hasUpdate
                    // true, while 0 stays 0 and, in mode 0, leaves the menu alone.
                    owner.bootState = -owner.bootState;
                }
                else {
                    owner.hasUpdate = false;
                }
                break;
            default:
                // get boot value
                final int bootState2 = owner.getStateCount();
                owner.bootState = bootState2;
                if (owner.bootState < 0) {
                    owner.hasUpdate = true;
                    owner.bootState = -owner.bootState;
                }
                else {
                    owner.hasUpdate = false;
                }

                // Removal happens in the background step, so runningTasks no longer holds this
                // task when onPostExecute checks isBusy.
                owner.runningTasks.remove(this);
                break;
        }

        return null;
    }

    @Override
    public final void onPostExecute(final Void result) {
        switch (mode) {
            case 0:
                if (owner.bootState > 0) {
                    owner.refreshOptionsMenu();
                }
                break;
            default:
                if (!owner.isBusy() && lib3c_root.rootAvailable) {
                    owner.refreshOptionsMenu();
                }
                break;
        }
    }
}
