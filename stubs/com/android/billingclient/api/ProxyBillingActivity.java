// Stand-in for the Play Billing client's purchase screen host: there is no store here, so it
// closes at once with RESULT_CANCELED (nothing is bought).
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

public final class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
