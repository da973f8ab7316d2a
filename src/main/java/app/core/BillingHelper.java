/*
 * Static helpers around one shared BillingConnection. initialize creates or reuses the connection,
 * launchBillingFlow starts a purchase for a product's offer, and processPurchases turns purchases
 * into entries of LicenseCheck.enabledFeatures. initialize must have run first, since the other
 * two use billingClient directly. Only initialize holds the lock.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e;

import java.util.HashMap;
import java.util.List;

public abstract class BillingHelper {

    /**
     * Guards the check and replacement of billingClient inside initialize.
     */
    public static final Object lock = new Object();
    public static BillingConnection billingClient;
    public static final HashMap pendingTokens = new HashMap<>();

    public static void initialize(final Context context, final InitListener listener) {
        synchronized (lock) {
            // A connection that exists but is not ready is ended and replaced. A ready one answers
            // the listener with true at once, while the lock is still held.
            if (billingClient == null || !billingClient.isReady()) {
                if (billingClient != null) {
                    billingClient.endConnection();
                }
                if (context == null) {
                    // A null context fails only when a new connection is needed.
                    throw new IllegalArgumentException("Please provide a valid Context.");
                } else {
                    billingClient = new BillingConnection(context);
                    billingClient.startConnection(listener);
                }
            } else {
                listener.onResult(true);
            }
        }
    }

    public static void launchBillingFlow(Activity activity, ProductInfo productDetails) {
        String offerToken = null;
        if (productDetails.getOneTimeOffer() != null) {
            offerToken = productDetails.getOneTimeOffer().offerToken;
        }
        // A subscription offer overrides a one-time offer: the first subscription token replaces
        // any one-time token.
        List offerDetails = productDetails.subscriptionOffers;
        if (offerDetails != null && offerDetails.size() >= 1) {
            offerToken = ((SubscriptionOffer) offerDetails.get(0)).offerToken;
        }
        if (offerToken == null) {
            throw new IllegalArgumentException("offerToken is required for constructing ProductDetailsParams.");
        }
        e result = billingClient.c(activity, new c_2(productDetails.productId, offerToken));
        // A flow that does not start is answered at once: the user reads why, and a purchase host
        // hears that nothing was bought.
        if (result.a != e.OK) {
            CommonUtils.showToast(activity, result.b);
            if (activity instanceof ResultCallback6)
                ((ResultCallback6) activity).onResult(false);
        }
    }

    public static void processPurchases(List purchases) {
        for (Purchase purchase : (List<Purchase>) purchases) {
            for (String sku : purchase.b()) {
                // A purchaseState of 4 maps to state 2; any other value, or a missing one through
                // the default of 1, maps to state 1. Both non-1 branches remove the SKU.
                int state = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
                if (state != 1) {
                    if (state != 2) {
                        LicenseCheck.enabledFeatures.remove(sku);
                    } else {
                        LicenseCheck.enabledFeatures.remove(sku);
                    }
                    continue;
                } else if (sku.startsWith("donate_")) {
                    Purchase purchase2 = purchase;
                    // The token comes from "token", falling back to "purchaseToken".
                    String token = purchase2.c.optString("token", purchase2.c.optString("purchaseToken"));
                    if (token == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    billingClient.e(new ConsumeRequest(token), new PurchaseResponder(sku));
                    continue;
                } else if (!purchase.c.optBoolean("acknowledged", true)) {
                    Purchase purchase3 = purchase;
                    String token2 = purchase3.c.optString("token", purchase3.c.optString("purchaseToken"));
                    if (token2 == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    ConsumeRequest acknowledgePurchaseParams = new ConsumeRequest(token2);
                    if (billingClient != null) {
                        BillingConnection client = billingClient;
                        PurchaseResponder listener2 = new PurchaseResponder(sku);
                        client.acknowledgePurchase(acknowledgePurchaseParams, listener2);
                    }
                }
                // Reached for every state-1 SKU that is not a donation.
                LicenseCheck.enabledFeatures.add(sku);
            }
        }
    }
}
