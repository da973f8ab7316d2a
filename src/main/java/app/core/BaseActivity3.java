/*
 * Shared base for the app's activities. It applies the app locale and split installs when the
 * context is attached, and it records each instance in lib3c_activity_control at start, stop and
 * destroy. On resume it shows or drops ads according to the ads-removal license. The adsActive
 * flag is the state that tells pause, destroy and configuration changes to remove the ad view. It
 * also counts finishInit calls toward an in-app review request, tints the action bar from the
 * usage color, swallows the menu key when there is no action bar, and forces icons into overflow
 * menus.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import ccc71.nm.R;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.lang.reflect.Method;
import java.util.Date;

import lib3c.ads.AdsEnabler;
import lib3c.lib3c_root;
import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.widgets.lib3c_drawer_layout;
import lib3c.ui.widgets.lib3c_pager_tab_strip;

public abstract class BaseActivity3 extends AppCompatActivity implements HostActivity, HelpUrlProvider {
    /**
     * True while ads may be on screen; set by finishAdsInit and onResume, cleared only in onResume
     * when ads are no longer wanted.
     */
    public boolean adsActive = false;
    /**
     * Stored by setPermissionCallback and handed to DrawableUtils in onRequestPermissionsResult;
     * it stays null if never set.
     */
    public PermissionCallback permissionCallback;

    @Override
    public final void attachBaseContext(Context baseContext) {
        // The localized context must exist before super.attachBaseContext, so that resources and
        // unit labels resolve in the app language.
        Context context = UiHelper.withAppLocale(baseContext);
        super.attachBaseContext(context);
        UiHelper.refreshLocale(this);
        SplitCompatInstaller.installSplits(this);
        DateFormats.loadUnitLabels(context);
    }

    @Override
    public final void setPermissionCallback(PermissionCallback callback) {
        permissionCallback = callback;
    }

    @Override
    public final void finishInit() {
        Context ctx = getApplicationContext();
        if (ctx == null) {
            ctx = this;
        }
        final ReviewManager manager = ReviewManagerFactory.create(ctx);

        // Seconds since the epoch, which keeps the one-day check below at 24 * 3600.
        long time = new Date().getTime() / 1000;
        long start = AppHelper.getPreferences().getLong("google_review_start", 0);
        // The first call only records the start time; counting starts after one day has passed.
        if (start == 0) {
            PrefsStore prefs = AppHelper.getPreferences();
            PreferenceEditor editor = new PreferenceEditor(prefs);
            editor.putLong("google_review_start", time);
            AppHelper.commitEditor(editor);
        } else {
            // wait 1 day before asking for a review on initial install
            if (time - start > 24 * 3600) {
                long usage = AppHelper.getPreferences().getLong("google_review_usage", 0);
                // Example: usage goes from 0 to 101 over the first 101 calls past the one-day
                // mark, because 100 is not greater than 100, so the 102nd such call is the first
                // to request the review flow.
                if (usage > 100) {
                    manager.requestReviewFlow().addOnCompleteListener(new DialogOkListener(7, this, manager));
                } else {
                    PrefsStore prefs = AppHelper.getPreferences();
                    PreferenceEditor editor = new PreferenceEditor(prefs);
                    editor.putLong("google_review_usage", usage + 1);
                    AppHelper.commitEditor(editor);
                }
            }
        }
    }

    @Override
    public final void finishAdsInit() {
        // Set before loading so that later pause, destroy or configuration changes know to remove
        // the ad view.
        adsActive = true;
        ConsentState.loadAds(this);
    }

    @Override
    public void onDestroy() {
        // The ad view is removed before super.onDestroy tears the activity down.
        if (adsActive) AdsEnabler.removeAdView(this);
        boolean valid = LicenseCheck.initialized;
        lib3c_activity_control control = lib3c_activity_control.instance;
        // The control singleton may not exist yet, so the activity is removed from the unfinished
        // list only when it does.
        if (control != null) {
            control.unfinishedActivities.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public final View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        UiHelper.fixPopupItemBackground(this, parent, name);
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        UiHelper.refreshLocale(this);
        // Ads are removed before the configuration change is applied; when ads are active they are
        // posted back afterwards.
        if (adsActive) {
            AdsEnabler.removeAdView(this);
            AdsEnabler.clearInterstitial();
        }
        super.onConfigurationChanged(newConfig);
        // Requires every subclass to be a TabPagerActivity, otherwise this cast throws
        // ClassCastException.
        TabPagerActivity self = (TabPagerActivity) BaseActivity3.this;
        if (self.drawerToggle != null) {
            self.drawerToggle.onConfigurationChanged(newConfig);
            // After a rotation or size change, the drawer width is recomputed for the new screen
            // and the layout is requested again.
            lib3c_drawer_layout drawer = self.findViewById(R.id.drawer_layout);
            ListView listView = self.findViewById(R.id.left_drawer);
            DrawerHelper.setDrawerWidth(self, listView);
            drawer.requestLayout();
        }
        lib3c_pager_tab_strip ts = self.tabStrip;
        if (ts != null) {
            // The tab strip registers itself as a global layout listener, so its widths are reset
            // after the next layout pass rather than now.
            ts.pendingWidthReset = true;
            ts.tabContainer.getViewTreeObserver().addOnGlobalLayoutListener(ts);
        }
        UiHelper.tintToolbar(this);
        if (adsActive) {
            // Runs DelayedAction with code 13 after 50 ms on a Handler bound to the current
            // thread's looper, after the new layout has been set up.
            new Handler().postDelayed(new DelayedAction(this, 13), 50);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Scaling follows super.setContentView because layoutMain can only be found once the view
        // is in the window.
        UiHelper.scaleViewGroup(this, (ViewGroup) findViewById(R.id.layoutMain));
        AppHelper.usesIconThemeSetOne();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // reading the field makes sure lib3c_root is initialised
        String suPath = lib3c_root.suPath;
        try {
            // use the label declared for this activity as title
            ActivityInfo info = getPackageManager().getActivityInfo(new ComponentName(this, getClass()), 0);
            if (info.labelRes != 0)
                setTitle(info.labelRes);
        } catch (Exception ignored) {
        }

        Intent intent = getIntent();
        if (intent != null) {
            // The current widget id is the default, so an intent without the extra keeps the
            // previous value.
            UiHelper.currentWidgetId = intent.getIntExtra("ccc71.at.current_widget_id", UiHelper.currentWidgetId);
        }
        // Runs before super.onCreate, like the title and widget-id steps above.
        UiHelper.runBackgroundTask(this);

        super.onCreate(savedInstanceState);

        AppHelper.getFontSize();
        float scale = getResources().getDisplayMetrics().density;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adsActive) AdsEnabler.removeAdView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        UiHelper.showPendingPurchaseMessages(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The mask keeps the RGB bits and keeps only bit 0x40 of alpha; for example,
            // 0xFF2196F3 becomes 0x402196F3, about 25% opaque, while an alpha of 0x80 would become
            // 0, fully transparent.
            int primaryColorOpacity = AppHelper.getUsageColor() & 0x40ffffff;
            ColorDrawable colorDrawable = new ColorDrawable(primaryColorOpacity);
            actionBar.setBackgroundDrawable(colorDrawable);
        }

        // show ads unless the ads removal is owned, otherwise drop any shown ads
        if (UiHelper.initialized && !LicenseCheck.isFeatureEnabled(this, LicenseCheck.createInAppsHelper().getAdsRemovalID(), true)) {
            ConsentState.loadAds(this);
            adsActive = true;
        } else if (adsActive) {
            AdsEnabler.removeAdView(this);
            adsActive = false;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean valid = LicenseCheck.initialized;
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 that carries data goes to DrawableUtils; all results still reach
        // super first.
        if (requestCode == 10001 && data != null) {
            DrawableUtils.handleActivityResult(this, resultCode, data);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results with whatever callback was last set, possibly null.
        DrawableUtils.checkPermissionResults(grantResults, permissionCallback);
    }

    public static final int NONE = 0;

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no action bar, the menu key is consumed on both down and up so no options panel
        // opens.
        if (keyCode == KeyEvent.KEYCODE_MENU && getSupportActionBar() == null) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && getSupportActionBar() == null) {
            return true;
        }

        // An exception from the framework's key-up handling is reported as an unhandled key
        // (false) rather than allowed to crash the activity.
        try {
            return super.onKeyUp(keyCode, event);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Registered with the control after super.onStop, once the activity is stopped.
        lib3c_activity_control.registerActivity(this);
    }

    @Override
    public final void onStart() {
        // A finishing activity is not added to the running list; the add happens before
        // super.onStart.
        if (!isFinishing()) {
            lib3c_activity_control control = lib3c_activity_control.instance;
            if (control != null)
                control.runningActivities.add(this);
        }
        super.onStart();
        UiHelper.tintToolbar(this);
    }

    @Override
    public final boolean onPreparePanel(int featureId, View view, Menu menu) {
        // Matched by simple class name, so any menu class named MenuBuilder is affected; the
        // hidden setOptionalIconsVisible is called by reflection to show icons in overflow menus.
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                @SuppressLint("DiscouragedPrivateApi") final Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                method.setAccessible(true);
                method.invoke(menu, Boolean.TRUE);
            } catch (Exception e) {
                // A failed reflective call is only logged, and the panel is still prepared
                // normally.
                Log.e("3c.ui", "Failed to set icons visible in menu", e);
            }
        }

        return super.onPreparePanel(featureId, view, menu);
    }


}
