package app.core;

import com.android.billingclient.api.e;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the purchases of both product types: the in-app answer (kinds 5 and 7) asks for the
 * subscriptions, and the subscriptions answer (kinds 6 and 8) finishes. Kind 6 applies all
 * purchases to the enabled features and tells an InitListener whether the in-app query worked;
 * kind 8 hands the merged list to a PermissionCallback.
 */
public final class PurchasesCallback implements PurchasesQueryListener {
    public final e inappResult;
    public final List inappPurchases;
    public final Object callback;
    public final int kind;

    public PurchasesCallback(e inappResult, List inappPurchases, Object callback, int kind) {
        this.inappResult = inappResult;
        this.inappPurchases = inappPurchases;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onQueryPurchasesResponse(e result, List purchases) {
        switch (kind) {
            case 5:
            case 7:
                synchronized (BillingHelper.lock) {
                    if (BillingHelper.billingClient != null) {
                        BillingHelper.billingClient.queryPurchasesAsync("subs", new PurchasesCallback(result, purchases, callback, kind + 1));
                        return;
                    }
                }
                finish(result, purchases, null);
                break;
            default:
                finish(inappResult, inappPurchases, purchases);
                break;
        }
    }

    private void finish(e first, List inapp, List subs) {
        boolean ok = first.a == e.OK;
        if (kind == 5 || kind == 6) {
            InitListener listener = (InitListener) callback;
            if (ok) {
                synchronized (BillingHelper.lock) {
                    BillingHelper.processPurchases(inapp);
                    if (subs != null)
                        BillingHelper.processPurchases(subs);
                }
            }
            if (listener != null)
                listener.onResult(ok);
        } else {
            ArrayList all = new ArrayList();
            if (inapp != null)
                all.addAll(inapp);
            if (subs != null)
                all.addAll(subs);
            PermissionCallback permissionCallback = (PermissionCallback) callback;
            if (permissionCallback != null)
                permissionCallback.onResult(all, inapp != null || subs != null);
        }
    }
}
