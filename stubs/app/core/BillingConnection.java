// Stand-in for the Play Billing client (the first commit's abstract client
// com.android.billingclient.api.a, used by the app as BillingConnection): it connects at once and
// answers that nothing is bought. Product details are made from the request: each product gets a
// plain title and price, and an offer token made from its type and id. Purchase flows answer
// "billing unavailable"; consuming and acknowledging answer from the purchases list ("item not
// owned" for a token that it does not hold). Every answer arrives on the main thread, as the real
// client's do. Only code in src/test may mark products as bought (purchases), so that tests can
// take the paid paths; the app never does.
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingConnection extends a {
    /** Purchases the stand-in reports: empty unless a test adds some. */
    public static final ArrayList<Purchase> purchases = new ArrayList<>();
    /** The price of every product. */
    private static final String PRICE = "$1.00";

    public final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    public BillingConnection(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Please provide a valid Context.");
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Connects, then tells the listener whether the client is ready. */
    public void startConnection(InitListener listener) {
        ready = true;
        handler.post(() -> listener.onResult(ready));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    private static ResponseInfo answer(int responseCode, String debugMessage) {
        ResponseInfo result = new ResponseInfo();
        result.responseCode = responseCode;
        result.debugMessage = debugMessage;
        return result;
    }

    /** Purchases of the product type ("inapp" or "subs") that the params name. */
    public void queryPurchasesAsync(QueryParams params, PurchasesQueryListener listener) {
        if (!ready) {
            handler.post(() -> listener.onSettingsLoaded(answer(-1, "Service disconnected."), null));
            return;
        }
        ArrayList<Purchase> found = new ArrayList<>();
        for (Purchase p : purchases) {
            if (params.productType.equals(p.c.optString("productType", "inapp")))
                found.add(p);
        }
        handler.post(() -> listener.onSettingsLoaded(answer(e.OK, ""), found));
    }

    /** Details of the products asked for, of one type: a title and a price each, and one offer. */
    public void queryProductDetailsAsync(List<String> productIds, String productType, ProductDetailsListener listener) {
        if (productIds.isEmpty())
            throw new IllegalArgumentException("Product list cannot be empty.");
        if (!ready) {
            handler.post(() -> listener.onProductDetailsResponse(new e(-1, "Service disconnected."), new ArrayList<>()));
            return;
        }
        ArrayList<ProductInfo> details = new ArrayList<>();
        for (String id : productIds) {
            String title = Character.toUpperCase(id.charAt(0)) + id.substring(1).replace('_', ' ');
            String offerToken = productType + ":" + id;
            if (productType.equals("subs"))
                details.add(new ProductInfo(id, productType, title, null, null, Collections.singletonList(
                        new SubscriptionOffer(offerToken, new PricingPhases(Collections.singletonList(new PricingPhase(PRICE)))))));
            else
                details.add(new ProductInfo(id, productType, title, null, new OneTimeOffer(PRICE, offerToken), null));
        }
        handler.post(() -> listener.onProductDetailsResponse(new e(e.OK, ""), details));
    }

    private static Purchase owned(String purchaseToken) {
        for (Purchase p : purchases) {
            if (p.c.optString("purchaseToken").equals(purchaseToken))
                return p;
        }
        return null;
    }

    /** Marks an owned purchase as acknowledged. */
    public void acknowledgePurchase(ConsumeRequest params, ResultListener listener) {
        Purchase purchase = owned(params.purchaseToken);
        ResponseInfo result = purchase != null ? answer(e.OK, "") : answer(e.ITEM_NOT_OWNED, "Item not owned.");
        try {
            if (purchase != null)
                purchase.c.put("acknowledged", true);
        } catch (JSONException ignored) {
        }
        handler.post(() -> listener.onResult(result));
    }

    @Override
    public e c(Activity activity, c_2 flowParams) {
        return new e(e.BILLING_UNAVAILABLE, "Billing is not available.");
    }

    @Override
    public void d(PurchasesQueryListener listener) {
        QueryParams inapp = new QueryParams(0);
        inapp.productType = "inapp";
        queryPurchasesAsync(inapp, listener);
    }

    @Override
    public boolean b() {
        return isReady();
    }

    @Override
    public void a() {
        endConnection();
    }

    /** Consumes an owned purchase: it is no longer bought. */
    @Override
    public void e(ConsumeRequest consumeRequest, ConsumeListener consumeListener) {
        Purchase purchase = owned(consumeRequest.purchaseToken);
        purchases.remove(purchase);
        e result = purchase != null ? new e(e.OK, "") : new e(e.ITEM_NOT_OWNED, "Item not owned.");
        handler.post(() -> consumeListener.onConsumeResponse(result, consumeRequest.purchaseToken));
    }
}
