/*
 * Reacts to billing setup finishing by asking for product details of its skus. Kind 0 queries
 * in-app products and any other kind queries subscriptions. Each query gets a PurchaseCallback
 * carrying the same skus and callback, with kind 0 for in-app and 1 for subscriptions. When setup
 * reports not ready, callback receives false instead, if there is one.
 */
package app.core;

import java.util.ArrayList;

final public class PurchaseQuery implements InitListener {
    public final int kind;
    public final InitListener callback;
    public final String[] skus;

    public PurchaseQuery(String[] skus, InitListener callback, int kind) {
        this.kind = kind;
        this.skus = skus;
        this.callback = callback;
    }

    private void queryInAppProducts(boolean ready) {
        final String[] skus = this.skus;
        final InitListener callback = this.callback;
        if (ready) {
            final Object lock = BillingHelper.lock;
            // The client is read and used under BillingHelper.lock, and only when it is non-null
            // and ready. Otherwise nothing is queried, and callback is not called from here.
            synchronized (lock) {
                final BillingConnection billingClient = BillingHelper.billingClient;
                if (billingClient != null && billingClient.isReady()) {
                    final ArrayList<String> products = new ArrayList<>();
                    // Copies the skus in array order into the list that queryProductDetailsAsync
                    // takes.
                    for (String str : skus) {
                        products.add(str);
                    }
                    BillingHelper.billingClient.queryProductDetailsAsync(products, "inapp", new PurchaseCallback(skus, callback, 0));
                }
            }
        } else {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    @Override
    public void onResult(boolean ready) {
        switch (this.kind) {
            case 0:
                this.queryInAppProducts(ready);
                return;
            default:
                String[] skus = this.skus;
                InitListener callback = this.callback;
                if (ready) {
                    final Object lock = BillingHelper.lock;
                    synchronized (lock) {
                        final BillingConnection billingClient = BillingHelper.billingClient;
                        if (billingClient != null && billingClient.isReady()) {
                            final ArrayList<String> products = new ArrayList<>();
                            for (int length = skus.length, i = 0; i < length; ++i) {
                                final String str = skus[i];
                                products.add(str);
                            }
                            // Same flow as queryInAppProducts, but with product type subs and
                            // PurchaseCallback kind 1.
                            BillingHelper.billingClient.queryProductDetailsAsync(products, "subs", new PurchaseCallback(skus, callback, 1));
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
                return;
        }
    }
}
