/*
 * Supplies the main and popup activity classes plus initialization hooks for a HostActivity.
 */
package app.core;

public interface ActivityProvider {
    Class getMainActivityClass();
    Class getMainActivityPopupClass();
    void initBackground(HostActivity activity);
    void postInit(HostActivity activity);
}
