/*
 * Runs when the Google Mobile Ads SDK finishes initializing. It marks ads as ready in ConsentState
 * and clears the pending consent request, then shows a smart banner and an interstitial on the
 * stored activity.
 */
package app.core;

import android.app.Activity;

import ccc71.nm.R;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import lib3c.ads.AdsEnabler;

public final class AdsInitListener implements OnInitializationCompleteListener {

    public final Activity activity;


    public AdsInitListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInitializationComplete(InitializationStatus status) {
        ConsentState.adsReady = true;
        ConsentState.consentRequested = false;
        Activity parentActivity = this.activity;
        // A finishing activity gets no ads, but the ConsentState flags above are still set.
        if (!parentActivity.isFinishing()) {
            AdsEnabler.showBanner(R.drawable.at_ads, R.drawable.at_ads_large, parentActivity, AdSize.SMART_BANNER);
            AdsEnabler.showInterstitial(parentActivity);
        }
    }
}
