// Stand-in for the UMP consent SDK's ConsentInformation (what UserMessagingPlatform.getConsentInformation
// gives): this host is outside any consent region, so an information update answers at once that
// consent is not required, and no consent form is ever available or shown.
package app.core;

import android.app.Activity;
import android.content.Context;

public final class ConsentInformation {
    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;

    private static ConsentInformation instance;
    private int consentStatus = UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        return instance;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequest params, ConsentInfoListener success, ConsentFormListener failure) {
        consentStatus = NOT_REQUIRED;
        success.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean isConsentFormAvailable() {
        return false;
    }
}
