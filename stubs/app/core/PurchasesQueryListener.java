// Stand-in for the Play Billing client's PurchasesResponseListener (PurchasesQueryListener in the
// first commit's client a): the answer to a purchases query, a null list when it failed. The
// first commit's handlers implement it as onSettingsLoaded.
package app.core;

import java.util.List;

public interface PurchasesQueryListener {
    void onSettingsLoaded(ResponseInfo result, List purchases);
}
