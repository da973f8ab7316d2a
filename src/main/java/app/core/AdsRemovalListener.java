/*
 * Reacts to a callback result during ad setup. Which path it takes depends on the constructor that
 * built it: kind 0 serves a lib3c_ui_settings screen, and kind 1 serves a HostActivity. Once full
 * consent is held, both paths set AdsEnabler.nonPersonalized from partial consent and call
 * finishAdsInit on the owning screen. Otherwise kind 0 either requests consent or checks the
 * ads-removal item, and kind 1 shows a consent dialog.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import lib3c.ads.AdsEnabler;
import lib3c.ui.settings.fragments.lib3c_help_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

public final class AdsRemovalListener extends PermissionCallback {
    public final Context context;
    public final Object host;
    /**
     * 0 when built by the settings constructor and 1 when built by the HostActivity one. onResult
     * sends any value other than 0 to its default branch, which casts host to HostActivity and to
     * Activity.
     */
    public final int kind;


    public AdsRemovalListener(lib3c_help_fragment app, lib3c_ui_settings mActivity) {
        this.kind = 0;
        this.host = app;
        this.context = mActivity;
    }

    public AdsRemovalListener(Context mActivity, HostActivity app) {
        this.kind = 1;
        this.context = mActivity;
        this.host = app;
    }


    @Override
    public final void onResult(Object resultData, boolean granted) {
        switch (this.kind) {
            case 0:
                // resultData is unboxed as a Boolean, so a null or non-Boolean value throws here.
                // This branch always casts context to lib3c_ui_settings.
                if ((Boolean) resultData && ConsentState.hasFullConsent((lib3c_ui_settings) this.context)) {
                    AdsEnabler.nonPersonalized = !ConsentState.hasPartialConsent((lib3c_ui_settings) this.context);
                    ((lib3c_ui_settings)this.context).finishAdsInit();
                    return;
                }
                if (granted) {
                    UiHelper.requestConsent((lib3c_ui_settings) this.context, ((lib3c_ui_settings)this.context).getApplicationContext(), true);
                    return;
                }
                SortPermissionHelper.isUnlocked((lib3c_ui_settings) this.context, LicenseCheck.createInAppsHelper().getAdsRemovalID());
                return;
            default:
                // Without consent, a consent dialog is shown, and its result comes back through
                // ResultHandler with code 2.
                if (ConsentState.hasFullConsent(this.context)) {
                    AdsEnabler.nonPersonalized = !ConsentState.hasPartialConsent(this.context);
                    ((HostActivity)host).finishAdsInit();
                    return;
                }
                new ConsentDialog((Activity) host, new ResultHandler(this, 2), false).show();
        }
    }
}
