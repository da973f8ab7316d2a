// Stand-in for the Play Billing client's ConsumeParams (renamed ConsumeRequest in the first commit):
// the token of the purchase to consume.
package app.core;

public final class ConsumeRequest {
    public final String purchaseToken;

    public ConsumeRequest(String purchaseToken) {
        if (purchaseToken == null)
            throw new IllegalArgumentException("Purchase token must be set");
        this.purchaseToken = purchaseToken;
    }
}
