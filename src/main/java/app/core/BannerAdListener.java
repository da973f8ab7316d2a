package app.core;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

import ccc71.nm.R;

/**
 * Banner listener: a loaded ad hides the placeholder image; a failed load keeps the placeholder
 * (its click opens the help settings) and takes the empty ad view out of sight.
 */
public final class BannerAdListener extends AdListener {
    public final int normalAd;
    public final int largeAd;
    public final Activity activity;
    public final AdSize adSize;

    public BannerAdListener(int normalAd, int largeAd, Activity activity, AdSize adSize) {
        this.normalAd = normalAd;
        this.largeAd = largeAd;
        this.activity = activity;
        this.adSize = adSize;
    }

    @Override
    public void onAdLoaded() {
        View image = activity.findViewById(R.id.imgAdView);
        if (image != null)
            image.setVisibility(View.GONE);
        View ad = activity.findViewById(R.id.adView);
        if (ad != null)
            ad.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        View image = activity.findViewById(R.id.imgAdView);
        if (image != null)
            image.setVisibility(View.VISIBLE);
        View ad = activity.findViewById(R.id.adView);
        if (ad != null)
            ad.setVisibility(View.INVISIBLE);
    }
}
