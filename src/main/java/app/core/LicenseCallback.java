package app.core;

import lib3c.ui.settings.lib3c_ui_settings;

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
                        QueryListener cb = new ConsentFailureListener(consentCallback);
                        if (!client.isReady()) {
                            BillingStatus status = BillingStatuses.notReady;
                            client.logger.log(BillingEvents.create(2, 11, status));
                            cb.onQueryResult(status, null);
                        } else if (client.runAsync(new QueryTask(client, "inapp", cb, 5), 30000L, new TimeoutTask(1, client, cb), client.handler()) == null) {
                            BillingStatus status = client.currentStatus();
                            client.logger.log(BillingEvents.create(25, 11, status));
                            cb.onQueryResult(status, null);
                        }
                    }
                }
                break;
            default:
                lib3c_ui_settings settings = (lib3c_ui_settings) callback;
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
                    QueryParams inappBuilder = new QueryParams(6);
                    inappBuilder.productType = "inapp";
                    QueryParams inapp = new QueryParams(inappBuilder, 0);
                    QueryParams subsBuilder = new QueryParams(6);
                    subsBuilder.productType = "subs";
                    QueryParams inappSubs = new QueryParams(subsBuilder, 0);
                    DialogOkListener cb2 = new DialogOkListener(5, inappSubs, cb);
                    BillingHelper.billingClient.queryPurchasesAsync(inapp, cb2);
                }
            }
        } else if (cb != null) {
            cb.onResult(false);
        }
    }
}
