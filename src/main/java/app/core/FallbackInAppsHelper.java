package app.core;

/**
 * In-app ids used when the app's own table cannot be loaded: no products at all.
 */
public final class FallbackInAppsHelper implements InAppsHelper {
    @Override
    public String getProID() {
        return null;
    }

    @Override
    public String getAdsRemovalID() {
        return null;
    }

    @Override
    public String getManageTabsID() {
        return null;
    }

    @Override
    public String getAdvancedThemeID() {
        return null;
    }

    @Override
    public String getWidgetsID() {
        return null;
    }

    @Override
    public String getRateID() {
        return null;
    }

    @Override
    public String[] getAllIDs() {
        return new String[0];
    }

    @Override
    public String getMultiNotifs() {
        return null;
    }

    @Override
    public String getSortApps() {
        return null;
    }

    @Override
    public boolean isSubscribeModel() {
        return false;
    }

    @Override
    public int[] subscriptionContent() {
        return new int[0];
    }

    @Override
    public int[] subscriptionContentExtra() {
        return new int[0];
    }
}
