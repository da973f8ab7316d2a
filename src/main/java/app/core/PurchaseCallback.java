package app.core;

import com.android.billingclient.api.e;

import java.util.List;

/**
 * Answer of the billing client to a product details query: each product's details are kept in
 * BillingHelper.pendingTokens under its id (prices and offers for the purchase screens), then the
 * callback hears whether the query worked. Kind 0 asked for in-app products, 1 for subscriptions.
 */
public final class PurchaseCallback implements ProductDetailsListener {
    public final String[] skus;
    public final InitListener callback;
    public final int kind;

    public PurchaseCallback(String[] skus, InitListener callback, int kind) {
        this.skus = skus;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onProductDetailsResponse(e result, List<ProductInfo> details) {
        boolean ok = result.a == e.OK;
        if (ok) {
            synchronized (BillingHelper.lock) {
                for (ProductInfo info : details)
                    BillingHelper.pendingTokens.put(info.productId, info);
            }
        }
        if (callback != null)
            callback.onResult(ok);
    }
}
