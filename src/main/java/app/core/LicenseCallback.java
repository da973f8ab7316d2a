package app.core;

public final class LicenseCallback implements InitListener {
    public final Object callback;
    public final int mode;

    public LicenseCallback(Object cb, int m) {
        mode = m;
        callback = cb;
    }

    @Override
    public void onResult(boolean success) {
        switch (mode) {
            case 0:
                queryPurchases(success);
                break;
            case 1:
                PermissionCallback consentCallback = (PermissionCallback) callback;

                synchronized (BillingHelper.lock) {
                    if (BillingHelper.billingClient != null && BillingHelper.billingClient.isReady()) {
                        BillingConnection client = BillingHelper.billingClient;
                        // the in-app purchases, then the subscriptions, go to the callback
                        client.queryPurchasesAsync("inapp", new PurchasesCallback(null, null, consentCallback, 7));
                    }
                }
                break;
            default:
                // the settings screen (lib3c_ui_settings) is rebuilt once purchases are known
                android.app.Activity settings = (android.app.Activity) callback;
                if (success && LicenseCheck.initialized)
                    settings.recreate();
        }
    }

    private void queryPurchases(boolean success) {
        InitListener cb = (InitListener) callback;
        if (success) {
            LicenseCheck.initialized = true;

            // query purchased items
            synchronized (BillingHelper.lock) {
                if (BillingHelper.billingClient != null && BillingHelper.billingClient.isReady()) {
                    // the in-app purchases, then the subscriptions, are applied to the features
                    BillingHelper.billingClient.queryPurchasesAsync("inapp", new PurchasesCallback(null, null, cb, 5));
                }
            }
        } else if (cb != null) {
            cb.onResult(false);
        }
    }
}
