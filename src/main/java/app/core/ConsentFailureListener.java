/*
 * Bridges consent-form and purchase-query callbacks to one PermissionCallback: a consent-form load
 * failure reports FALSE to it, while a settings-loaded callback starts a second, subscription-type
 * purchase query whose DialogOkListener carries the first result list on to the same owner.
 */
package app.core;

import java.util.List;

public final class ConsentFailureListener implements PurchasesQueryListener, ConsentFormListener {
    public final PermissionCallback owner;

    public ConsentFailureListener(PermissionCallback permissionCallback) {
        this.owner = permissionCallback;
    }

    @Override
    public final void onConsentFormLoadFailure(ConsentFormError formError) {
        Boolean result = Boolean.FALSE;
        // The failure path ends the flow here and does not query purchases.
        this.owner.onResult(result, false);
    }

    @Override
    public final void onSettingsLoaded(ResponseInfo result, List list) {
        // The in-app purchases are in: the subscriptions are asked for, and kind 6 merges both.
        QueryParams params = new QueryParams(4);
        params.productType = "subs";
        // The query is built from a second QueryParams wrapping the first, so productType must be
        // set on params before this copy is made.
        QueryParams built = new QueryParams(params, 0);
        BillingHelper.billingClient.queryPurchasesAsync(built, new DialogOkListener(6, list, this.owner));
    }
}
