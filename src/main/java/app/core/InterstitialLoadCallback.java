/*
 * Receives the result of an interstitial ad load from the Google Mobile Ads SDK and keeps the
 * loaded ad in the static AdsEnabler.interstitialAd field shared with other code. On success it
 * attaches an AdContentCallback built from this instance and shows the ad at once on the activity
 * given to the constructor; on failure it clears the static field.
 */
package app.core;

import android.app.Activity;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Date;

import lib3c.ads.AdsEnabler;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final Activity activity;
    public final BooleanCallback contentCallback;
    public final Date loadTime;

    public InterstitialLoadCallback(Activity activity, Date date) {
        this.activity = activity;
        this.loadTime = date;
        this.contentCallback = null;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        AdsEnabler.interstitialAd = null;
    }

    @Override
    public final void onAdLoaded(Object obj) {
        InterstitialAd interstitialAd = (InterstitialAd) obj;
        AdsEnabler.interstitialAd = interstitialAd;
        interstitialAd.setFullScreenContentCallback(new AdContentCallback(this));
        AdsEnabler.interstitialAd.show(this.activity);
    }
}
