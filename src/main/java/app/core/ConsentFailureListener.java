package app.core;

import java.util.List;

public final class ConsentFailureListener implements PurchaseListListener, ConsentFormListener, ResultListener2 {
    public final PermissionCallback owner;

    public ConsentFailureListener(PermissionCallback permissionCallback) {
        this.owner = permissionCallback;
    }

    @Override
    public final void onConsentFormLoadFailure(ConsentFormError formError) {
        Boolean result = Boolean.FALSE;
        this.owner.onResult(result, false);
    }

    @Override
    public final void onPurchaseList(ResponseInfo result, List list) {
        Object billing = BillingHelper.instance;
        ConsumeParams params = new ConsumeParams(4);
        params.productType = "subs";
        ConsumeParams built = new ConsumeParams(params);
        BillingHelper.billingClient.queryPurchases(built, new DialogOkListener(6, list, this.owner));
    }
}
