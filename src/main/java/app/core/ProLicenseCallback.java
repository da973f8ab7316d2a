package app.core;

import android.app.Activity;
import android.content.Context;

/**
 * Once the licence state is loaded at start-up, a host that owns neither the ads removal nor a pro
 * licence is asked for ads consent (kind 2, HostInitTask).
 */
public final class ProLicenseCallback implements InitListener {
    public final int kind;
    public final HostActivity activity;
    public final Context context;

    public ProLicenseCallback(int kind, HostActivity activity, Context context) {
        this.kind = kind;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onResult(boolean success) {
        if (activity.isFinishing())
            return;
        if (!LicenseCheck.isFeatureEnabled((Activity) activity, LicenseCheck.createInAppsHelper().getAdsRemovalID(), true)
                && !LicenseCheck.isProLicensed(context)) {
            UiHelper.requestConsent(activity, context, false);
        }
    }
}
