package app.core;

/**
 * The app's in-app product ids, one per paid feature (null when the feature has no product), and
 * how a subscription unlocks them.
 */
public interface InAppsHelper {
    String getProID();

    String getAdsRemovalID();

    String getManageTabsID();

    String getAdvancedThemeID();

    String getWidgetsID();

    String getRateID();

    String[] getAllIDs();

    String getMultiNotifs();

    String getSortApps();

    boolean isSubscribeModel();

    int[] subscriptionContent();

    int[] subscriptionContentExtra();
}
