package app.core;

import android.app.Activity;

/**
 * Once billing is ready, starts the purchase flow of one product for an activity; kind 0 is the
 * only kind. When the product's details are not known, nothing starts and an activity that waits
 * for the purchase result hears that nothing was bought.
 */
public final class ActivityCallback implements InitListener {
    public final int kind;
    public final Activity activity;
    public final String sku;

    public ActivityCallback(int kind, Activity activity, String sku) {
        this.kind = kind;
        this.activity = activity;
        this.sku = sku;
    }

    @Override
    public void onResult(boolean ready) {
        if (activity.isFinishing())
            return;
        ProductInfo details = ready ? (ProductInfo) BillingHelper.pendingTokens.get(sku) : null;
        if (details != null)
            BillingHelper.launchBillingFlow(activity, details);
        else if (activity instanceof ResultCallback6)
            // nothing to buy: the purchase host hears that nothing was bought
            ((ResultCallback6) activity).onResult(false);
    }
}
