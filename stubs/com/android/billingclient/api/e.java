// Stand-in for the Play Billing client's BillingResult (obfuscated name "e" in the first
// commit's client classes): a response code and a debug message.
package com.android.billingclient.api;

public final class e {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_NOT_OWNED = 8;

    public final int a;
    public final String b;

    public e(int responseCode, String debugMessage) {
        this.a = responseCode;
        this.b = debugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + a + ", Debug Message: " + b;
    }
}
