package app.core;

/**
 * Once the subscriptions' details are loaded, asks for the purchases; SubscriptionsSetup then
 * shows the subscription screen with the lines of subscription content to list.
 */
public final class SubscriptionCallback implements InitListener {
    public final SubscriptionLoadingDialog dialog;
    public final int[] contentLines;
    public final int[] extraLines;
    public final String storeUrl;

    public SubscriptionCallback(SubscriptionLoadingDialog dialog, int[] contentLines, int[] extraLines, String storeUrl) {
        this.dialog = dialog;
        this.contentLines = contentLines;
        this.extraLines = extraLines;
        this.storeUrl = storeUrl;
    }

    @Override
    public void onResult(boolean loaded) {
        LicenseCheck.requestAllPermissions(dialog.activity, new SubscriptionsSetup(dialog, contentLines, extraLines, storeUrl));
    }
}
