/*
 * Loading dialog that queries the two subscription products before offering them. show collects
 * the content ids, builds the store URL when a pro ID exists, and wraps all of it in a
 * SubscriptionCallback. It then passes the product list to BillingHelper, or reports success at
 * once when there are no keys.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import ccc71.nm.R;

import java.util.ArrayList;
import java.util.List;

public final class SubscriptionLoadingDialog extends AppDialog {
    public boolean started;
    public final Activity activity;
    public final String storeUrl;
    public final String[] subscriptionKeys = new String[]{"enable_all_weekly", "enable_all_monthly"};

    public SubscriptionLoadingDialog(Activity context, String storeUrl) {
        super(context);
        started = false;
        this.activity = context;
        this.storeUrl = storeUrl;
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(1);
        setContentView(R.layout.at_loading);
    }

    @Override
    public void show() {
        // The content arrays are fetched before super.show(), so the callback gets them even when
        // billing answers quickly.
        final int[] subTitle = LicenseCheck.createInAppsHelper().subscriptionContent();
        final int[] subDetail = LicenseCheck.createInAppsHelper().subscriptionContentExtra();
        super.show();
        String store_url = null;
        if (LicenseCheck.createInAppsHelper().getProID() != null) {
            // finalStoreUrl stays null when there is no pro ID, and the callback receives that
            // null.
            store_url = activity.getString(R.string.text_store_url) + LicenseCheck.createInAppsHelper().getProID();
        }
        final String finalStoreUrl = store_url;
        final SubscriptionCallback listener = new SubscriptionCallback(this, subTitle, subDetail, finalStoreUrl);
        String[] productIds = this.subscriptionKeys;
        if (productIds.length == 0) {
            // With no product keys, the listener receives success directly and billing is never
            // initialized.
            listener.onResult(true);
        } else {
            List<String> productList = new ArrayList<>();
            String[] keys = productIds;
            // Null ids are dropped, so the query contains only real product names. With the two
            // fixed keys, both are sent.
            for (String productId : keys) {
                if (productId != null) {
                    productList.add(productId);
                }
            }
            final PurchaseQuery subscriptionQuery = new PurchaseQuery(productList.toArray(new String[0]), listener, 1);
            
                  BillingHelper.initialize(activity, subscriptionQuery);
        }
    }
}
