/*
 * InitListener whose reaction to an initialization result depends on mode. Mode 0 treats callback
 * as an InitListener: on success it sets LicenseCheck.initialized and starts an in-app purchase
 * query, handing the subscription parameters and that callback on to a DialogOkListener. On
 * failure it reports false. Mode 1 queries in-app purchases into a ConsentFailureListener that
 * wraps a PermissionCallback. Any other mode recreates the settings activity.
 */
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

                // The readiness check and the query run under BillingHelper.lock. If there is no
                // ready client, nothing is queried and the consent callback is not called.
                synchronized (BillingHelper.lock) {
                    if (BillingHelper.billingClient != null && BillingHelper.billingClient.isReady()) {
                        BillingConnection client = BillingHelper.billingClient;
                        PurchasesQueryListener cb = new ConsentFailureListener(consentCallback);
                        // the in-app purchases, then the subscriptions (ConsentFailureListener), go to the callback
                        QueryParams inappBuilder = new QueryParams(6);
                        inappBuilder.productType = "inapp";
                        client.queryPurchasesAsync(new QueryParams(inappBuilder, 0), cb);
                    }
                }
                break;
            default:
                // the settings screen (lib3c_ui_settings) is rebuilt once purchases are known
                android.app.Activity settings = (android.app.Activity) callback;
                // Recreates only when the result succeeded and LicenseCheck.initialized is already
                // set.
                if (success && LicenseCheck.initialized)
                    settings.recreate();
        }
    }

    private void queryPurchases(boolean success) {
        InitListener cb = (InitListener) callback;
        // On failure with a null callback, the method does nothing.
        if (success) {
            LicenseCheck.initialized = true;

            // query purchased items
            synchronized (BillingHelper.lock) {
                // Same lock and readiness check as mode 1; if there is no ready client, cb is not
                // called here.
                if (BillingHelper.billingClient != null && BillingHelper.billingClient.isReady()) {
                    QueryParams inappBuilder = new QueryParams(6);
                    inappBuilder.productType = "inapp";
                    QueryParams inapp = new QueryParams(inappBuilder, 0);
                    QueryParams subsBuilder = new QueryParams(6);
                    subsBuilder.productType = "subs";
                    QueryParams inappSubs = new QueryParams(subsBuilder, 0);
                    // The subscription parameters are not queried here; they travel with the
                    // original callback inside DialogOkListener, which receives the in-app
                    // results.
                    DialogOkListener cb2 = new DialogOkListener(5, inappSubs, cb);
                    BillingHelper.billingClient.queryPurchasesAsync(inapp, cb2);
                }
            }
        } else if (cb != null) {
            cb.onResult(false);
        }
    }
}
