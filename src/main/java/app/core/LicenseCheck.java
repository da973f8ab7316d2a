/*
 * Decides whether paid features are unlocked, either through a companion pro package or through
 * purchase data held by BillingHelper. isProLicensed caches its answer in proResult and queries
 * the companion's content provider. isFeatureEnabled is the gate: it combines that answer with
 * enabledFeatures, and calls ensureLoaded while initialized is false. The other methods pass
 * different callbacks to BillingHelper.initialize, or read price details from
 * BillingHelper.pendingTokens once loading is done. All of this state is static and shared by
 * every caller.
 */
package app.core;

import core.SupportHelper;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;


import lib3c.ui.lib3c_inapps;

/** Decides which paid features the current user may use, from the pro companion
 *  app or from the purchases reported by the billing helper. */
public abstract class LicenseCheck {
    /**
     * Checked by ensureLoaded, getPermissionsForPackage and isFeatureEnabled; while it is false,
     * features are allowed and a load is requested.
     */
    public static boolean initialized;
    public static final HashSet enabledFeatures = new HashSet();
    /**
     * Cached companion answer: null means ask the provider again, while true or false is reused.
     */
    public static Boolean proResult = null;
    public static boolean pending = false;
    public static boolean failed = false;

    /** @return true when the pro companion app answers through its content
     *          provider with the signatures of both apps and a "true" message. */
    public static boolean isProLicensed(Context context) {
        if (!SupportHelper.isEnabled(context)) return false;
        context = context.getApplicationContext();
        String proId = context.getPackageName();
        // Only two package names have a companion; any other name caches false and returns it.
        if (proId.equals("ccc71.bmw"))
            proId += ".pro";
        else if (proId.equals("ccc71.at.free"))
            proId = "ccc71.at";
        else
            proId = null;
        if (proId == null) {
            proResult = false;
            return false;
        }

        // A cached false is cleared when the companion package is found installed, so a later
        // install is noticed on the next call.
        if (proResult != null && !proResult) {
            try {
                if (context.getPackageManager().getApplicationInfo(proId, 0) != null) {
                    proResult = null;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // companion app not installed
            }
        }
        if (proResult == null) {
            // ask the companion app's content provider
            try {
                Uri uri = Uri.parse("content://" + proId);
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    String key1 = SupportHelper.getSignature(context, context.getPackageName());
                    String key2 = SupportHelper.getSignature(context, proId);
                    // Only a single-row answer is accepted; any other row count falls through to
                    // false.
                    if (cursor.getCount() == 1) {
                        cursor.moveToNext();
                        cursor.getString(cursor.getColumnIndex("_id"));
                        String key3 = cursor.getString(cursor.getColumnIndex("sig"));
                        String val = cursor.getString(cursor.getColumnIndex("msg"));
                        cursor.close();
                        // The returned sig must equal both this app's signature and the
                        // companion's, and msg must be exactly "true".
                        boolean result = key1.equals(key3) && key2.equals(key3) && val.equals("true");
                        proResult = result;
                        return result;
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                // failed query
            }
            // Reached when there is no cursor, when the row count is not one, or when any
            // exception is thrown.
            proResult = false;
        }
        return proResult;
    }

    public static InAppsHelper createInAppsHelper() {
        InAppsHelper helper;
        try {
            // Falls back to EmptySubscriptionConfig when lib3c_inapps cannot be instantiated or
            // cast to InAppsHelper.
            helper = (InAppsHelper) lib3c_inapps.class.newInstance();
        } catch (Exception e) {
            helper = new EmptySubscriptionConfig();
        }
        return helper;
    }

    public static void requestPermissions(Activity activity, String[] permissions, InitListener callback) {
        // An empty array reports success at once, without touching billing.
        if (permissions.length == 0) {
            callback.onResult(true);
            return;
        }
        ArrayList list = new ArrayList<String>();
        // Null entries are dropped before the query is built.
        for (String s : permissions)
            if (s != null)
                list.add(s);
        String[] usableSkus = (String[]) list.toArray(new String[0]);
        BillingHelper.initialize(activity, new PurchaseQuery(usableSkus, callback, 0));
    }

    public static void requestAllPermissions(Activity activity, PermissionCallback callback) {
        BillingHelper.initialize(activity, new LicenseCallback(callback, 1));
    }

    public static String[] getPermissionsForPackage(String packageName) {
        String[] result = null;
        if (initialized) {
            // Returns null unless loading is done and a ProductInfo exists for the name.
            ProductInfo details = (ProductInfo) BillingHelper.pendingTokens.get(packageName);
            if (details != null) {
                OneTimeOffer offer = details.getOneTimeOffer();
                String offerId = details.offerId;
                String price = details.price;
                List offers = details.subscriptionOffers;
                if (offer != null)
                    result = new String[] { price, offer.formattedPrice, offerId };
                else if (offers != null && offers.size() >= 1) {
                    SubscriptionOffer subscriptionOffer = (SubscriptionOffer) offers.get(0);
                    PricingPhase pricingDetails = (PricingPhase) subscriptionOffer.pricingPhases.phases.get(0);
                    String formattedPrice = pricingDetails.formattedPrice;
                    result = new String[] { price, formattedPrice, offerId };
                }
            }
        }
        return result;
    }

    public static void ensureLoaded(Context context, InitListener callback) {
        if (initialized) {
            // If already loaded, the callback, when given, is told success at once.
            if (callback != null)
                callback.onResult(true);
            return;
        }
        BillingHelper.initialize(context, new LicenseCallback(callback, 0));
    }

    /** Central feature gate.
     *
     *  A null feature is always allowed; with [allowProUser], the pro companion
     *  app or an all-features subscription enables every feature. */
    public static boolean isFeatureEnabled(Context context, String feature, boolean allowProUser) {
        if (feature == null)
            return true;
        if (!SupportHelper.isEnabled(context)) return false;
        if (allowProUser && isProLicensed(context.getApplicationContext())) return true;
        if (!initialized) {
            // load purchases, allow until they are known
            ensureLoaded(context, null);
            return true;
        }
        HashSet features = enabledFeatures;
        // The two all-features entries count only when allowProUser is true; otherwise the
        // feature's own name must be in enabledFeatures.
        boolean result = allowProUser && (features.contains("enable_all_weekly") || features.contains("enable_all_monthly"));
        if (!result) {
            result = features.contains(feature);
        }
        return result;
    }

    public static void showMessage(Activity activity, String string) {
        // Does nothing when the activity is null or finishing.
        if (activity != null && !activity.isFinishing()) {
            BillingHelper.initialize(activity.getApplicationContext(), new ActivityCallback(0, activity, string));
        }
    }

}
