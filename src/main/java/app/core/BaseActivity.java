/*
 * Base for the app's activities: it applies the app locale and theme before creation, wraps each
 * content view in a navigation drawer, and keeps an ad view in step with the lifecycle. The
 * adsActive flag, set by finishAdsInit and onResume, tells pause, destroy and configuration
 * changes whether to remove the ad view. The drawer toggle exists only after setContentView, and
 * the SettingsItem kept by onCreateContextMenu is what the hide-item action removes.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import ccc71.nm.R;

import java.lang.reflect.Method;

import lib3c.ads.AdsEnabler;
import lib3c.lib3c_root;
import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.widgets.lib3c_drawer_layout;

public abstract class BaseActivity extends AppCompatActivity implements HostActivity, HelpUrlProvider {
    public static final int DEFAULT_FLAGS;
    /**
     * True while ads are active here; onPause, onDestroy and onConfigurationChanged only remove
     * the ad view when it is set, and onResume clears it once ads are disabled.
     */
    public boolean adsActive = false;
    /**
     * Set by setContentView through DrawerHelper.setupDrawer and null before that, so each use
     * checks for null first.
     */
    public NavDrawerToggle drawerToggle;
    public PermissionCallback permissionCallback;
    public float uiScale;
    /**
     * SettingsItem of the view whose context menu was last opened; the hide-item action does
     * nothing while it is null.
     */
    public SettingsItem contextTag;

    static {
        DEFAULT_FLAGS = 0;
    }

    @Override
    public abstract String getHelpURL();

    @Override
    public final void attachBaseContext(Context context) {
        // super receives the locale-wrapped context so resources resolve in the app language; the
        // calls after it need the base context already attached.
        Context withAppLocale = UiHelper.withAppLocale(context);
        super.attachBaseContext(withAppLocale);
        UiHelper.refreshLocale(this);
        SplitCompatInstaller.installSplits(this);
        DateFormats.loadUnitLabels(withAppLocale);
    }

    @Override
    public final void finishAdsInit() {
        this.adsActive = true;
        ConsentState.loadAds(this);
    }

    @Override
    public final void finishInit() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean debug = LicenseCheck.initialized;
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 10001 with a non-null intent is forwarded; every other result just
        // goes to the superclass.
        if (requestCode == 10001 && intent != null) {
            DrawableUtils.handleActivityResult(this, resultCode, intent);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        // Any ad view and pending interstitial are dropped before the new configuration is
        // applied.
        if (this.adsActive) {
            AdsEnabler.removeAdView(this);
            AdsEnabler.clearInterstitial();
        }
        super.onConfigurationChanged(configuration);
        // Toggle state and drawer width are recomputed for the new configuration, and the drawer
        // is laid out again so the new width takes effect.
        if (this.drawerToggle != null) {
            this.drawerToggle.onConfigurationChanged(configuration);
            DrawerLayout drawerLayout = (lib3c_drawer_layout) findViewById(R.id.drawer_layout);
            ListView listView = (ListView) findViewById(R.id.left_drawer);
            DrawerHelper.setDrawerWidth(this, listView);
            drawerLayout.requestLayout();
        }
        UiHelper.tintToolbar(this);
        if (this.adsActive) {
            // Posted 50 ms later instead of run at once, so it runs after this callback returns.
            new Handler().postDelayed(new DelayedAction(this, 12), 50L);
        }
    }

    @Override // android.app.Activity
    public final boolean onContextItemSelected(MenuItem menuItem) {
        // Hide-item hides the long-pressed drawer entry by its id, show-all clears the
        // hidden-items preference and saves the scroll position, and hide-all asks for
        // confirmation first; the first two rebuild the drawer list.
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_hide_item) {
            SettingsItem settingsItem = this.contextTag;
            if (settingsItem == null) {
                return true;
            }
            DrawerHelper.hideItem(this, settingsItem.id);
            DrawerHelper.createDrawerListener(this, null, (ExpandableListView) findViewById(R.id.left_drawer));
            return true;
        } else if (itemId == R.id.menu_show_all_items) {
            AppHelper.putStringPref("PREFS.NAV.BAR.HIDDEN.ITEMS", null);
            DrawerHelper.saveScrollPosition(this);
            DrawerHelper.createDrawerListener(this, null, (ExpandableListView) findViewById(R.id.left_drawer));
            return true;
        } else if (itemId != R.id.menu_hide_all_item) {
            return super.onContextItemSelected(menuItem);
        } else {
            new ConfirmDialog(this, R.string.text_confirm_remove_nav_bar, new BackupListener(this, 14));
            return true;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        Class mainActivityPopupClass = UiHelper.createActivityProvider().getMainActivityPopupClass();
        // setTheme must come before super.onCreate to take effect; an instance of the popup
        // activity class gets a light or dark dialog theme, and every other activity gets the app
        // theme.
        if (mainActivityPopupClass == null || !mainActivityPopupClass.isInstance(this)) {
            setTheme(UiHelper.getAppTheme());
        } else if (AppHelper.isLightTheme()) {
            setTheme(R.style.AT_Theme_Dialog_Light_NoTitle);
        } else {
            setTheme(R.style.AT_Theme_Dialog_Dark_NoTitle);
        }
        String lastRootOutput = lib3c_root.lastRootOutput;
        Intent intent = getIntent();
        if (intent != null) {
            // A widget id in the intent replaces the shared current id; without the extra the
            // current value stays.
            UiHelper.currentWidgetId = intent.getIntExtra("ccc71.at.current_widget_id", UiHelper.currentWidgetId);
        }
        try {
            // The title comes from this activity's manifest label when one is set; lookup failures
            // are ignored and leave the default title.
            int labelRes = getPackageManager().getActivityInfo(new ComponentName(this, getClass()), 0).labelRes;
            if (labelRes != 0) {
                setTitle(labelRes);
            }
        } catch (Exception ignored) {
        }
        super.onCreate(bundle);
        UiHelper.runBackgroundTask(this);
        this.uiScale = AppHelper.getFontSize();
        int screenLayout = getResources().getConfiguration().screenLayout;
        float density = getResources().getDisplayMetrics().density;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        Object tag = view.getTag();
        // Views tagged with a SettingsItem are only remembered for onContextItemSelected; other
        // views get the default handling.
        if (tag instanceof SettingsItem) {
            this.contextTag = (SettingsItem) tag;
        } else {
            super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        }
    }

    @Override // android.app.Activity
    public boolean onCreateOptionsMenu(Menu menu) {
        // When the package name ends with the suffix checked here, no menu is inflated, yet true
        // is still returned.
        if (!getPackageName().endsWith("huawei")) {
            if (AppHelper.isLightTheme()) {
                getMenuInflater().inflate(R.menu.at_menu_light, menu);
            } else {
                getMenuInflater().inflate(R.menu.at_menu, menu);
            }
        }
        return true;
    }

    @Override
    public final View onCreateView(View view, String name, Context context, AttributeSet attributeSet) {
        UiHelper.fixPopupItemBackground(this, view, name);
        return super.onCreateView(view, name, context, attributeSet);
    }

    @Override
    public void onDestroy() {
        if (this.adsActive) {
            AdsEnabler.removeAdView(this);
        }
        boolean debug = LicenseCheck.initialized;
        // Removes this activity from the unfinished list of the lib3c_activity_control instance,
        // when one exists.
        lib3c_activity_control control = lib3c_activity_control.instance;
        if (control != null) {
            control.unfinishedActivities.remove(this);
        }
        super.onDestroy();
    }

    @Override // android.app.Activity
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key code 82 is swallowed, on press and release alike, only when there is no support
        // action bar.
        if (keyCode != 82 || getSupportActionBar() != null) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        return true;
    }

    @Override // android.app.Activity
    public final boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        if (keyCode != 82 || getSupportActionBar() != null) {
            return super.onKeyUp(keyCode, keyEvent);
        }
        return true;
    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The drawer toggle gets the first chance at every item.
        if (this.drawerToggle != null && this.drawerToggle.onOptionsItemSelected(menuItem)) {
            return true;
        }
        Context applicationContext = getApplicationContext();
        // Item 16908332 starts the popup activity class with the current widget id (default -1)
        // plus the popup and autoclose extras; failures are ignored and the item counts as handled
        // either way.
        if (itemId == 16908332) {
            try {
                Class mainActivityPopupClass = UiHelper.createActivityProvider().getMainActivityPopupClass();
                if (mainActivityPopupClass != null) {
                    Intent intent = new Intent(applicationContext, mainActivityPopupClass);
                    intent.setFlags(1610612736);
                    intent.putExtra("ccc71.at.current_widget_id", getIntent().getIntExtra("ccc71.at.current_widget_id", -1));
                    intent.putExtra("ccc71.at.popup", true);
                    intent.putExtra("ccc71.at.autoclose", true);
                    startActivity(intent);
                }
            } catch (Exception ignored) {
            }
            return true;
        } else if (itemId == R.id.menu_help) {
            UiHelper.openUrl(applicationContext, getHelpURL());
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override // android.app.Activity
    public void onPause() {
        super.onPause();
        if (this.adsActive) {
            AdsEnabler.removeAdView(this);
        }
    }

    @Override
    public final void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Skipped when no drawer was set up; otherwise the toggle is matched to the drawer's
        // restored state.
        if (this.drawerToggle != null) {
            this.drawerToggle.syncState();
        }
    }

    @Override // android.app.Activity
    public final boolean onPreparePanel(int featureId, View view, Menu menu) {
        // The menu is matched only by its simple class name, and its non-public
        // setOptionalIconsVisible is called by reflection so menu icons show; failures are logged
        // and the panel is still prepared.
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method declaredMethod = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(menu, Boolean.TRUE);
            } catch (Exception e) {
                Log.e("3c.ui", "Failed to set icons visible in menu", e);
            }
        }
        return super.onPreparePanel(featureId, view, menu);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results go with whatever permissionCallback is current, which is null if none was
        // set.
        DrawableUtils.checkPermissionResults(grantResults, this.permissionCallback);
    }

    @Override // android.app.Activity
    public void onResume() {
        super.onResume();
        // When pending purchase messages are shown, or the activity is finishing, the rest of the
        // resume work is skipped.
        if (!UiHelper.showPendingPurchaseMessages(this)) {
            boolean isFinishing = isFinishing();
            if (isFinishing) {
                return;
            }
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                // The background is the usage colour ANDed with the mask 1090519039.
                supportActionBar.setBackgroundDrawable(new ColorDrawable(AppHelper.getUsageColor() & 1090519039));
            }
            DrawerHelper.createDrawerListener(this, null, (ExpandableListView) findViewById(R.id.left_drawer));
            // Ads are removed and the flag cleared when UiHelper is not initialized or the
            // ad-removal feature is enabled; otherwise ConsentState.loadAds runs and the flag is
            // set.
            if (!UiHelper.initialized || LicenseCheck.isFeatureEnabled(this, LicenseCheck.createInAppsHelper().getAdsRemovalID(), true)) {
                if (this.adsActive) {
                    AdsEnabler.removeAdView(this);
                    this.adsActive = false;
                    return;
                }
                return;
            }
            ConsentState.loadAds(this);
            this.adsActive = true;
        }
    }

    @Override // android.app.Activity
    public final void onStart() {
        // A finishing activity is not added to the running list.
        if (!isFinishing()) {
            lib3c_activity_control control = lib3c_activity_control.instance;
            if (control != null) {
                control.runningActivities.add(this);
            }
        }
        super.onStart();
        UiHelper.tintToolbar(this);
    }

    @Override // android.app.Activity
    public void onStop() {
        super.onStop();
        lib3c_activity_control.registerActivity(this);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    @Override
    public final void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        if (layoutParams != null) {
            // The content actually set is the navigation bar wrapper around the view, not the view
            // itself.
            super.setContentView(DrawerHelper.addNavigationBar(this, view), layoutParams);
        } else {
            super.setContentView(DrawerHelper.addNavigationBar(this, view));
        }
        this.drawerToggle = DrawerHelper.setupDrawer(this);
        // A ViewGroup content view is scaled itself; otherwise the main layout is scaled, which is
        // null when neither id matches.
        if (view instanceof ViewGroup) {
            UiHelper.scaleViewGroup(this, (ViewGroup) view);
            // The main layout is layoutMain, else layoutMainNoAds, and it gets the theme's
            // toolbarShadow drawable as its background.
            ViewGroup mainLayout = (ViewGroup) findViewById(R.id.layoutMain);
            if (mainLayout == null) {
                mainLayout = (ViewGroup) findViewById(R.id.layoutMainNoAds);
            }
            if (mainLayout != null) {
                mainLayout.setBackgroundResource(UiHelper.resolveThemeDrawable(this, R.attr.toolbarShadow));
            }
        } else {
            ViewGroup mainLayout2 = (ViewGroup) findViewById(R.id.layoutMain);
            if (mainLayout2 == null) {
                mainLayout2 = (ViewGroup) findViewById(R.id.layoutMainNoAds);
            }
            if (mainLayout2 != null) {
                mainLayout2.setBackgroundResource(UiHelper.resolveThemeDrawable(this, R.attr.toolbarShadow));
            }
            UiHelper.scaleViewGroup(this, mainLayout2);
        }
        AppHelper.usesIconThemeSetOne();
    }

    @Override
    public final void setContentView(int layoutResId) {
        // Inflated without a parent, then wrapped like any other view.
        setContentView(LayoutInflater.from(this).inflate(layoutResId, null, false), null);
    }
}
