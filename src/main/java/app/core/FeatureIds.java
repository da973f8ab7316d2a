package app.core;

/**
 * Purchases that unlock features without being one of the in-app helper's own ids: the
 * all-access subscriptions.
 */
public final class FeatureIds {
    public static final String[] extra = { "enable_all_weekly", "enable_all_monthly" };
}
