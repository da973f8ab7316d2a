package app.core;

import android.util.Log;

import com.android.billingclient.api.e;

/**
 * Answer of the billing client to consuming a donate_ purchase: a refused request is logged.
 */
public final class PurchaseResponder implements ConsumeListener {
    public final String sku;

    public PurchaseResponder(String sku) {
        this.sku = sku;
    }

    @Override
    public void onConsumeResponse(e result, String purchaseToken) {
        if (result.a != e.OK)
            Log.w("3c.billing", "Failed to consume " + sku + ": " + result);
    }
}
