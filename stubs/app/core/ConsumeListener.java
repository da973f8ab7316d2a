// Stand-in for the Play Billing client's ConsumeResponseListener (renamed in the first commit).
package app.core;

import com.android.billingclient.api.e;

public interface ConsumeListener {
    void onConsumeResponse(e result, String purchaseToken);
}
