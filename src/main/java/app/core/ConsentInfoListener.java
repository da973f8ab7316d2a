package app.core;

import android.app.Activity;

import lib3c.ads.AdsEnabler;

/**
 * Answer of the consent information request (UiHelper.requestConsent). Where no consent is
 * required the ads start at once; otherwise the listener decides from the stored consent (and asks
 * for it when there is none). A forced request is handed on to the listener.
 */
public final class ConsentInfoListener {
    public final Activity activity;
    public final AdsRemovalListener listener;
    public final boolean forced;

    public ConsentInfoListener(Activity activity, AdsRemovalListener listener, boolean forced) {
        this.activity = activity;
        this.listener = listener;
        this.forced = forced;
    }

    public void onConsentInfoUpdateSuccess() {
        ConsentState.requested = true;
        if (activity.isFinishing()) return;
        if (!forced && ConsentState.consentInfo.getConsentStatus() == ConsentInformation.NOT_REQUIRED) {
            AdsEnabler.nonPersonalized = false;
            ((HostActivity) activity).finishAdsInit();
            return;
        }
        listener.onResult(Boolean.TRUE, forced);
    }
}
