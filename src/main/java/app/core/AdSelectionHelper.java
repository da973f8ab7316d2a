/*
 * Static factories for Android's ad-selection config builder and impression-report request; the
 * selection id and config are passed through unchanged, and noOp has an empty body.
 */
package app.core;

import android.adservices.adselection.AdSelectionConfig;
import android.adservices.adselection.ReportImpressionRequest;

public abstract class AdSelectionHelper {

    public static AdSelectionConfig.Builder newSelectionConfigBuilder() {
        return new AdSelectionConfig.Builder();
    }

    public static ReportImpressionRequest newReportImpressionRequest(long adSelectionId, AdSelectionConfig adSelectionConfig) {
        return new ReportImpressionRequest(adSelectionId, adSelectionConfig);
    }

    public static void noOp() {
    }
}
