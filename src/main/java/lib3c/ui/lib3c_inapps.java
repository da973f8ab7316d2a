package lib3c.ui;

import app.core.InAppsHelper;

/**
 * In-app product ids; null means that feature has no purchasable product.
 */
public class lib3c_inapps implements InAppsHelper
{
    @Override
    public String getProID() {
       return null;
    }

    private static final String IA_REMOVE_ADS = "remove_ads_id";
    @Override
    public String getAdsRemovalID() {
        return IA_REMOVE_ADS;
    }

    private static final String IA_MANAGE_NAV = "navigation";
    @Override
    public String getManageTabsID() {
        return IA_MANAGE_NAV;
    }

    private static final String IA_ADV_THEMING = "advanced_theming";
    @Override
    public String getAdvancedThemeID() {
        return IA_ADV_THEMING;
    }

    private static final String IA_WIDGETS = "pro_widgets";
    @Override
    public String getWidgetsID() {
        return IA_WIDGETS;
    }

    public String getMultiProfiles() {
        return null;
    }

    public String getMultiBackups() {
        return null;
    }

    public String getMultiBatteries() {
        return null;
    }

    public String getBuildPresetsID() {
        return null;
    }

    public String getMultiOverlays() {
        return null;
    }

    public String getMultiSchedules() {
        return null;
    }

    public String getAutoMarkers() {
        return null;
    }

    public String getMultiWatches() {
        return null;
    }

    public String getAutoKillID() {
        return null;
    }

    public String getCleanSystem() {
        return null;
    }

    public String getTrim() {
        return null;
    }

    public String getMultiApps() {
        return null;
    }

    public String getChargerConfig() {
        return null;
    }

    public String getMultiLimits() {
        return null;
    }

    public String getAppsInstall() {
        return null;
    }

    public String getBoost() {
        return null;
    }

    public String getSecondaryBackupID() {
        return null;
    }

    public String getFullRecordingID() {
        return null;
    }

    public String getFileMultiSelectID() {
        return null;
    }

    public String getMultiSDLinksID() {
        return null;
    }

    public String getPercentMV() {
        return null;
    }

    private static final String IA_BASIC_MONITORING = "enable_basic_monitoring";
    @Override
    public String getRateID() {
        // We use this for basic monitoring
        return IA_BASIC_MONITORING;
    }

    @Override
    public String[] getAllIDs() {
        // Lists every non-null id above; a new product id must also be added here.
        return new String[] { IA_REMOVE_ADS, IA_MANAGE_NAV, IA_ADV_THEMING, IA_WIDGETS, IA_BASIC_MONITORING,
                IA_MULTI_NOTIFS, IA_SORT_APP };
    }

    private static final String IA_MULTI_NOTIFS = "multi_notifs";
    @Override
    public String getMultiNotifs() {
        return IA_MULTI_NOTIFS;
    }

    public static final String IA_SORT_APP = "sort_apps";
    @Override
    public String getSortApps() {
        return IA_SORT_APP;
    }

    @Override
    public boolean isSubscribeModel() {
        return true;
    }

    @Override
    public int[] subscriptionContent() {
        // Subscription unlocks these feature indices; their meaning is defined by InAppsHelper.
        return new int[] { 0, 1, 2, 5, 15, 23 };
    }

    @Override
    public int[] subscriptionContentExtra() {
        return new int[] { };
    }

}
