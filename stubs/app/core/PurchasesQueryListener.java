// Stand-in for the Play Billing client's PurchasesResponseListener (renamed in the first commit).
package app.core;

import com.android.billingclient.api.e;

import java.util.List;

public interface PurchasesQueryListener {
    void onQueryPurchasesResponse(e result, List purchases);
}
