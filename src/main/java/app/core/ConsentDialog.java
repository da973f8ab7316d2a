package app.core;

import android.app.Activity;

import ccc71.nm.R;

/**
 * Asks a user who gave no ads consent to either give it or remove the ads; the callback gets true
 * for consent and false for removing the ads.
 */
public final class ConsentDialog {
    public final Activity activity;
    public final PermissionCallback callback;
    public final boolean cancelable;

    public ConsentDialog(Activity activity, PermissionCallback callback, boolean cancelable) {
        this.activity = activity;
        this.callback = callback;
        this.cancelable = cancelable;
    }

    public void show() {
        AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.prefs_ads_consent);
        builder.setMessage(R.string.text_ads_consent_needed);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(R.string.text_ads_consent_give, (dialog, which) -> callback.onResult(Boolean.TRUE, true));
        builder.setNegativeButton(R.string.text_ads_remove, (dialog, which) -> callback.onResult(Boolean.FALSE, false));
        builder.show(cancelable);
    }
}
