package lib3c.ui;

import app.core.ActivityProvider;
import app.core.HostActivity;

/**
 * Provides no activities of its own; null means no main or popup activity class.
 */
public class lib3c_activities implements ActivityProvider {
    @Override
    public Class<?> getMainActivityClass() {
        return null;
    }

    @Override
    public Class<?> getMainActivityPopupClass() {
        return null;
    }

    @Override
    public void initBackground(HostActivity activity) {
        // Nothing to be done
    }

    @Override
    public void postInit(HostActivity activity) {
        // Nothing to be done
    }

}
