// Stand-in for the Play Billing client (the first commit's abstract client
// com.android.billingclient.api.a, used by the app as BillingConnection): it connects at once and
// answers that nothing is bought. Purchase flows answer "billing unavailable" and consuming
// answers "item not owned". Every answer arrives on the main thread, as the real client's do.
// Only code in src/test may mark products as bought (purchases), so that tests can take the
// paid paths; the app never does.
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e;

import java.util.ArrayList;
import java.util.List;

public class BillingConnection extends a {
    /** Purchases the stand-in reports: empty unless a test adds some. */
    public static final ArrayList<Purchase> purchases = new ArrayList<>();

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

    /** Purchases of one product type ("inapp" or "subs"). */
    public void queryPurchasesAsync(String productType, PurchasesQueryListener listener) {
        if (!ready) {
            handler.post(() -> listener.onQueryPurchasesResponse(new e(-1, "Service disconnected."), new ArrayList<>()));
            return;
        }
        ArrayList<Purchase> found = new ArrayList<>();
        for (Purchase p : purchases) {
            if (productType.equals(p.c.optString("productType", "inapp")))
                found.add(p);
        }
        handler.post(() -> listener.onQueryPurchasesResponse(new e(e.OK, ""), found));
    }

    /** Details of products of one type: the store has none, so the list is always empty. */
    public void queryProductDetailsAsync(List<String> productIds, String productType, ProductDetailsListener listener) {
        if (productIds.isEmpty())
            throw new IllegalArgumentException("Product list cannot be empty.");
        e result = ready ? new e(e.OK, "") : new e(-1, "Service disconnected.");
        handler.post(() -> listener.onProductDetailsResponse(result, new ArrayList<>()));
    }

    @Override
    public e c(Activity activity, c_2 flowParams) {
        return new e(e.BILLING_UNAVAILABLE, "Billing is not available.");
    }

    @Override
    public void d(PurchasesQueryListener listener) {
        queryPurchasesAsync("inapp", listener);
    }

    @Override
    public boolean b() {
        return isReady();
    }

    @Override
    public void a() {
        endConnection();
    }

    @Override
    public void e(ConsumeRequest consumeRequest, ConsumeListener consumeListener) {
        handler.post(() -> consumeListener.onConsumeResponse(new e(e.ITEM_NOT_OWNED, "Item not owned."), consumeRequest.purchaseToken));
    }
}
