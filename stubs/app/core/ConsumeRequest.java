// Stand-in for the Play Billing client's ConsumeParams and AcknowledgePurchaseParams (ConsumeRequest
// and TokenParams in the first commit): the token of the purchase to consume or acknowledge.
package app.core;

public final class ConsumeRequest {
    public final String purchaseToken;

    public ConsumeRequest(String purchaseToken) {
        if (purchaseToken == null)
            throw new IllegalArgumentException("Purchase token must be set");
        this.purchaseToken = purchaseToken;
    }
}
