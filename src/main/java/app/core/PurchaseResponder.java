package app.core;

import android.util.Log;

import com.android.billingclient.api.e;

/**
 * Answer of the billing client to consuming a donate_ purchase or acknowledging another one: a
 * refused request is logged.
 */
public final class PurchaseResponder implements ConsumeListener, ResultListener {
    public final String sku;

    public PurchaseResponder(String sku) {
        this.sku = sku;
    }

    @Override
    public void onConsumeResponse(e result, String purchaseToken) {
        if (result.a != e.OK)
            Log.w("3c.billing", "Failed to consume " + sku + ": " + result);
    }

    @Override
    public void onResult(ResponseInfo result) {
        if (result.responseCode != e.OK)
            Log.w("3c.billing", "Failed to acknowledge " + sku + ": " + result);
    }
}
