// Stand-in for the Play Billing client's BillingFlowParams (obfuscated "c" in the first commit's
// client classes): the product and offer a purchase flow is for.
package com.android.billingclient.api;

public final class c_2 {
    public final String productId;
    public final String offerToken;

    public c_2(String productId, String offerToken) {
        this.productId = productId;
        this.offerToken = offerToken;
    }
}
