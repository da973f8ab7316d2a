/*
 * Implements InAppsHelper with no subscription model, no product IDs and no content lists.
 */
package app.core;

public final class EmptySubscriptionConfig implements InAppsHelper {
    @Override
    public final boolean isSubscribeModel() {
        return false;
    }

    @Override
    public final String[] getAllIDs() {
        return new String[0];
    }

    /**
     * Returns null, unlike subscriptionContentExtra and getAllIDs, which return empty arrays, so
     * callers must null-check this result.
     */
    @Override
    public final int[] subscriptionContent() {
        return null;
    }

    @Override
    public final int[] subscriptionContentExtra() {
        return new int[0];
    }

    /**
     * Each product ID getter from here on returns null rather than an ID string.
     */
    @Override
    public final String getProID() {
        return null;
    }

    @Override
    public final String getManageTabsID() {
        return null;
    }

    @Override
    public final String getRateID() {
        return null;
    }

    @Override
    public final String getWidgetsID() {
        return null;
    }

    @Override
    public final String getAdsRemovalID() {
        return null;
    }

    @Override
    public final String getMultiNotifs() {
        return null;
    }

    @Override
    public final String getSortApps() {
        return null;
    }

    @Override
    public final String getAdvancedThemeID() {
        return null;
    }
}
