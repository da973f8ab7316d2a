/*
 * Static helpers for ad consent and loading, plus two small XML parser utilities. loadAds starts a
 * single consent check and, once adsReady is set, shows a banner and an interstitial. The consent
 * checks read the standard IAB TCF strings from the default shared preferences, where each
 * position holds '0' or '1'. hasConsentAt reads one position, and the two all* helpers combine
 * positions into a full or partial verdict.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;

import ccc71.nm.R;

import com.google.android.gms.ads.AdSize;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import lib3c.ads.AdsEnabler;

import org.xmlpull.v1.XmlPullParserException;

public abstract class ConsentState {
    /**
     * When false, loadAds only starts the consent check; once true, every call shows the ads.
     */
    public static boolean adsReady = false;
    public static Object consentForm;
    public static TimerWrapper consentState;
    public static boolean consentLoaded;
    public static boolean consentRequested;
    public static boolean requested;
    public static ConsentInformation consentInfo;
    public static final TimerWrapper EMPTY_STATE = new TimerWrapper();
    public static final Object consentLock = new Object();

    public static void loadAds(Activity activity) {
        if (!adsReady) {
            // consentRequested is never cleared here, so at most one BackgroundTask3 starts
            // before adsReady turns true, and later calls in between do nothing.
            if (!consentRequested) {
                consentRequested = true;
                (new BackgroundTask3(activity)).execute(new Void[0]);
            }
        } else {
            // if we asked and it worked, enable ads now
            AdsEnabler.showBanner(R.drawable.at_ads, R.drawable.at_ads_large, activity, AdSize.SMART_BANNER);
            AdsEnabler.showInterstitial(activity);
        }
    }

    public static boolean hasFullConsent(Context context) {
        // Missing keys read as empty strings, and hasConsentAt returns false for them, so with no
        // stored consent both checks return false.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String purposeConsent = prefs.getString("IABTCF_PurposeConsents", "");
        String vendorConsent = prefs.getString("IABTCF_VendorConsents", "");
        String vendorLI = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
        // Position 755 is read from both the vendor consent and the vendor legitimate-interest
        // strings, and the helpers use those two flags as gates.
        boolean fb_consent = hasConsentAt(755, vendorConsent);
        boolean fb_legitimate = hasConsentAt(755, vendorLI);

        // The full check requires position 1 and the purposes 2, 7, 9 and 10.
        List<Integer> required_vendor_consents = Arrays.asList(1);
        List<Integer> required_purposes = Arrays.asList(2, 7, 9, 10);

        return allVendorsConsent(required_vendor_consents, purposeConsent, fb_consent) &&
                allPurposesConsent(required_purposes, purposeConsent, purposeLI, fb_consent, fb_legitimate);
    }

    public static boolean hasPartialConsent(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String purposeConsent = prefs.getString("IABTCF_PurposeConsents", "");
        String vendorConsent = prefs.getString("IABTCF_VendorConsents", "");
        String vendorLI = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
        boolean fb_consent = hasConsentAt(755, vendorConsent);
        boolean fb_legitimate = hasConsentAt(755, vendorLI);

        // Differs from the full check only in the list passed to allVendorsConsent: positions 1, 3
        // and 4.
        List<Integer> required_vendor_consents = Arrays.asList(1, 3, 4);
        List<Integer> required_purposes = Arrays.asList(2, 7, 9, 10);

        return allVendorsConsent(required_vendor_consents, purposeConsent, fb_consent) &&
                allPurposesConsent(required_purposes, purposeConsent, purposeLI, fb_consent, fb_legitimate);
    }

    /**
     * The index is 1-based: index 755 needs a string of at least 755 characters and checks the
     * character at offset 754. A shorter string gives false without throwing.
     */
    public static boolean hasConsentAt(int index, String consent) {
        return consent.length() >= index && consent.charAt(index - 1) == '1';
    }

    /**
     * Every listed position must be '1' in the string passed as purposeConsent, and fb_consent
     * must also be true; an empty list leaves only fb_consent.
     */
    public static boolean allVendorsConsent(List<Integer> vendorIds, String purposeConsent, boolean fb_consent) {
        int n = vendorIds.size();
        boolean vendorConsent = true;
        for (int j = 0; j < n; j++) {
            vendorConsent &= hasConsentAt(vendorIds.get(j), purposeConsent);
        }
        return vendorConsent && fb_consent;
    }

    /**
     * Each purpose passes through either legitimate interest (its purposeLI bit together with
     * fb_legitimate) or consent (its consent bit together with fb_consent); all must pass, and an
     * empty list gives true.
     */
    public static boolean allPurposesConsent(List<Integer> purposeConsent, String consent, String purposeLI, boolean fb_consent, boolean fb_legitimate) {
        boolean purposesConsent = true;
        int n = purposeConsent.size();
        for (int i = 0; i < n; i++) {
            int index = purposeConsent.get(i).intValue();
            purposesConsent &= (
                    (hasConsentAt(purposeConsent.get(i).intValue(), purposeLI) && fb_legitimate) ||
                    (hasConsentAt(index, consent) && fb_consent)
            );
        }
        return purposesConsent;
    }

    /**
     * Linear scan of the current tag's attributes; returns the first exact name match, or null if
     * there is none.
     */
    public static final String findAttribute(String name, XmlResourceParser parser) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).equals(name)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    // Skips the current tag together with all nested tags
    public static final void skipTag(XmlResourceParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth != 0) {
            int next = parser.next();
            if (next == XmlResourceParser.START_TAG) {
                depth++;
            } else if (next == XmlResourceParser.END_TAG) {
                depth--;
            }
        }
    }
}
