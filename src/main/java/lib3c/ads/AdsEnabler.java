/*
 * Places Google Mobile Ads banners and interstitials into an activity, with all state kept in
 * static fields. showBanner builds a RelativeLayout container once per activity, with a fallback
 * image under the AdView, adds it to the activity's main LinearLayout and loads the banner; later
 * calls only resume that view, and removeAdView tears both down. showInterstitial allows one
 * full-screen ad per hour, using a timestamp in the default SharedPreferences: once the hour has
 * passed it shows the ad held in interstitialAd, or, if none is held, starts loading one through
 * InterstitialLoadCallback. Both request paths honour nonPersonalized in the same way.
 */
package lib3c.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.AdImageClickListener;
import app.core.BannerAdListener;
import app.core.InterstitialLoadCallback;

import ccc71.nm.R;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.lang.ref.WeakReference;
import java.util.Date;

import lib3c.ui.lib3c_app_settings;

public class AdsEnabler {
    /**
     * Holds the latest activity passed to showBanner or showInterstitial; being weak, this static
     * field does not by itself keep a finished activity from being collected.
     */
    public static WeakReference activityRef = null;

    /**
     * When true, banner and interstitial requests both carry an AdMob extras bundle with "npa" set
     * to "1", which asks for non-personalized ads.
     */
    public static boolean nonPersonalized = false;

    /**
     * The pending interstitial; showInterstitial shows it at most once and then clears it through
     * clearInterstitial.
     */
    public static InterstitialAd interstitialAd = null;

    @SuppressWarnings("WeakerAccess")
	public static int adFlags = 0;

    // display interstitial ads only every 60 minutes
    private static final long INTERSTITIAL_DISPLAY_INTERVAL = 3600000; // 60 minutes

    /**
     * Detaches the full-screen content callback before dropping the reference, so the discarded ad
     * no longer calls into it; does nothing when no ad is pending.
     */
    public static void clearInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }
    }

    /**
     * Does nothing unless the activity contains a view with id adView; in that case it also
     * removes the frameLayout container, so the next showBanner call rebuilds the container and
     * its fallback image.
     */
    public static void removeAdView(Activity activity) {
        View view1 = activity.findViewById(R.id.frameLayout);
        View view = activity.findViewById(R.id.adView);
        if (view != null) {
            // Only a real AdView is paused and destroyed; a failure there is logged, and the view
            // is still detached below.
            if (view instanceof AdView) {
                AdView rl = (AdView) view;
                try {
                    rl.pause();
                    rl.destroy();
                } catch (Exception e) {
                    Log.w("3c.ads", "Failed deleting Google AdView", e);
                }
            }
            // The cast assumes the parent, when there is one, is a ViewGroup.
            ViewGroup gr = (ViewGroup) view.getParent();
            if (gr != null)
                gr.removeView(view);
            else {
                Log.e("3c.ads", "Cannot remove AdView " + view + " because it has no parent");
            }

            if (view1 != null) {
                gr = (ViewGroup) view1.getParent();
                if (gr != null)
                    gr.removeView(view1);
            }

            // Only asks the runtime for a collection after the ad views are released; it does not
            // force one.
            System.gc();
        }
    }

    public static void showBanner(int normalAd, int largeAd, Activity activity, AdSize adSize) {
        activityRef = new WeakReference<>(activity);

        AdView adView = null;
        LinearLayout mainLayout = ((LinearLayout)activity.findViewById(R.id.layoutMain));
        // Without a LinearLayout with id layoutMain there is nowhere to attach the banner, so
        // nothing is shown; activityRef has still been updated.
        if (mainLayout == null) {
            return;
        }

        // An AdView found here means the banner was already built for this activity, so the else
        // branch only resumes it.
        adView = (AdView)activity.findViewById(R.id.adView);

        // set the unit id
        if (adView == null) {
            View adImage;
            // True for the xlarge screen size class and above; it picks largeAd instead of
            // normalAd for the fallback image.
            boolean largeScreen = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
            adView = new AdView(activity);
            adView.setId(R.id.adView);
            adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            adView.setAdUnitId(activity.getString(R.string.text_aid));

            // The measured width is 0 before the first layout pass, so the code falls back to the
            // layout params width and then to the full screen width. MATCH_PARENT (-1) and
            // WRAP_CONTENT (-2) are not positive, so they also lead to the screen width.
            int displayWidth = mainLayout.getWidth();
            if (displayWidth <= 0 && mainLayout.getLayoutParams() != null) {
                displayWidth = mainLayout.getLayoutParams().width;
                if (displayWidth <= 0) {
                    displayWidth = activity.getResources().getDisplayMetrics().widthPixels;
                }
            } else if (displayWidth <= 0) {
                displayWidth = activity.getResources().getDisplayMetrics().widthPixels;
            }

            AdSize finalAdSize = null;
            // Only a SMART_BANNER request is replaced by an anchored adaptive size, computed from
            // the width in dp. For example, 1080 px at density 2.625 gives 411 dp.
            if (displayWidth > 0 && adSize.equals(AdSize.SMART_BANNER)) {
                AdSize size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (displayWidth / activity.getResources().getDisplayMetrics().density));
                // The adaptive size is kept only when its width does not exceed displayWidth;
                // otherwise the requested size is used and finalAdSize stays null, so the later
                // pixel dimensions come from adSize.
                if (size.getWidth() <= displayWidth) {
                    adView.setAdSize(size);
                    finalAdSize = size;
                } else {
                    adView.setAdSize(adSize);
                }
            } else {
                adView.setAdSize(adSize);
            }

            // The container is created only when missing, so an existing container and its image
            // are reused.
            RelativeLayout frameLayout = activity.findViewById(R.id.frameLayout);
            if (frameLayout == null) {
                frameLayout = new RelativeLayout(activity);
                frameLayout.setId(R.id.frameLayout);

                // The fallback image is added before the AdView, so the AdView is drawn over it.
                // The ALIGN rules below give the image the same bounds as the ad.
                adImage = new ImageView(activity);
                ((ImageView) adImage).setImageResource(largeScreen ? largeAd : normalAd);
                adImage.setOnClickListener(new AdImageClickListener(activity, 1));
                ((ImageView) adImage).setScaleType(ImageView.ScaleType.FIT_CENTER);
                adImage.setId(R.id.imgAdView);

                try {
                    frameLayout.addView(adImage);
                    // After addView, the parent has given the image RelativeLayout.LayoutParams;
                    // any failure while adding the rules is only logged.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.adView);
                    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.adView);
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.adView);
                    layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.adView);
                } catch (Exception e) {
                    Log.w("3c.ads", "Failed creating Google AdView", e);
                }

                ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                mainLayout.addView(frameLayout, params2);

                // The padding is cleared so the banner container reaches the edges of the main
                // layout.
                mainLayout.setPadding(0, 0, 0, 0);
            }

            // Explicit pixel dimensions come from the chosen size. The ad is centred horizontally
            // and aligned to the bottom of the container.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (finalAdSize != null) {
                params.height = finalAdSize.getHeightInPixels(activity);
                params.width = finalAdSize.getWidthInPixels(activity);
            } else {
                params.height = adSize.getHeightInPixels(activity);
                params.width = adSize.getWidthInPixels(activity);
            }
            params.setMargins(0, 0, 0, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.frameLayout);
            frameLayout.addView(adView, params);
            frameLayout.setPadding(0, 0, 0, 0);

            adView.setPadding(0, 0, 0, 0);
            adView.setAdListener(new BannerAdListener(normalAd, largeAd, activity, adSize));
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            // The same non-personalized extras are used as in showInterstitial.
            if (nonPersonalized) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            adView.loadAd(adBuilder.build());
        } else {
            // An existing banner is resumed rather than rebuilt or reloaded, which pairs with the
            // pause in removeAdView.
            adView.resume();
        }
    }

    /**
     * Stores epoch milliseconds under "lastInterstitialAds", the key showInterstitial reads.
     * apply() writes asynchronously, and nothing is saved when the context, prefs or editor is
     * null.
     */
    public static void saveLastInterstitialTime(Context context, final long lastInterstitialTime) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putLong("lastInterstitialAds", lastInterstitialTime);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Show an interstitial if we haven't shown one recently.
     *
     * @param activity our parent activity
     */
    public static void showInterstitial(final Activity activity) {
        activityRef = new WeakReference<>(activity);
        // get the lastInterstitialTime from our config
        long lastInterstitialTime = 0L;
        if (activity != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            if (prefs != null) {
                lastInterstitialTime = prefs.getLong("lastInterstitialAds", 0L);
                // save lastInterstitialTime to now if we didn't have it saved
                if (lastInterstitialTime == 0L) {
                    // With no stored time, the first call records the current time, so the first
                    // interstitial waits a full interval. A stored t makes a call eligible only
                    // when now exceeds t + 3600000.
                    lastInterstitialTime = new Date().getTime();
                    saveLastInterstitialTime(activity, lastInterstitialTime);
                }
            }
        }

        final Date now = new Date();
        final long finalLastInterstitialTime = lastInterstitialTime;
        // The comparison is strict. With t = 1000, a call at 3601000 is skipped and a call at
        // 3601001 proceeds.
        if (now.getTime() > finalLastInterstitialTime +
                INTERSTITIAL_DISPLAY_INTERVAL) {
            if (interstitialAd != null) {
                // if we have a current activity, show the ads, else drop them
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    Log.i("3c.ads", "Dropping interstitial!");
                    clearInterstitial();
                    return;
                }

                // Show the interstitial, then clear it to avoid showing it again
                try {
                    Log.i("3c.ads", "Showing interstitial!");
                    interstitialAd.show(activity);

                } catch (Exception ex) {
                    // If show throws, the help screen of the settings activity opens instead; the
                    // timestamp is still saved and the ad cleared below, so the hour restarts.
                    openHelpSettings(activity);
                }

                saveLastInterstitialTime(activity, now.getTime());
                clearInterstitial();
            } else {
                AdRequest.Builder adBuilder = new AdRequest.Builder();
                if (nonPersonalized) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }

                // The load is asynchronous and shows nothing on this call. The callback receives
                // the activity and this call's time.
                InterstitialAd.load(activity, activity.getString(R.string.text_iid), adBuilder.build(), new InterstitialLoadCallback(activity, now));
            }
        }
    }

    /**
     * Open the help group in the currently active settings class.
     */
    public static void openHelpSettings(Activity activity) {
        // Uses reflection to create lib3c_app_settings through its no-argument constructor and
        // asks getSettingsActivity for the class to launch. EXTRA_SHOW_FRAGMENT names the help
        // fragment to open, and any failure (constructor, method, cast or launch) is only logged.
        try {
            // Create a settings object to get generic stuff
            lib3c_app_settings settings = lib3c_app_settings.class.newInstance();

            // Get settings activity
            Class<Activity> activity_class = (Class<Activity>) lib3c_app_settings.class.getMethod("getSettingsActivity").invoke(settings);

            // load the activity
            Intent launchSettings = new Intent(activity, activity_class);
            launchSettings.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "lib3c.ui.settings.fragments.lib3c_help_fragment");
            activity.startActivity(launchSettings);
        } catch (Exception e) {
            Log.e("3c.ads", "Failed to load settings for lib3c.ui.settings.fragments.lib3c_help_fragment");
        }
    }
}
