package app.core;

/**
 * Activity provider used when the application provides none: no main activity classes, no
 * extra initialisation.
 */
public final class DefaultActivityProvider implements ActivityProvider {
    @Override
    public final Class getMainActivityClass() {
        return null;
    }

    @Override
    public final Class getMainActivityPopupClass() {
        return null;
    }

    @Override
    public final void initBackground(HostActivity activity) {
    }

    @Override
    public final void postInit(HostActivity activity) {
    }
}
