package app.core;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import lib3c.ads.AdsEnabler;

/**
 * Full-screen callback of a loaded interstitial: once it is closed or cannot show, it is dropped.
 */
public final class AdContentCallback extends FullScreenContentCallback {
    public final InterstitialLoadCallback owner;

    public AdContentCallback(InterstitialLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        AdsEnabler.clearInterstitial();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(LoadAdError error) {
        AdsEnabler.clearInterstitial();
    }
}
