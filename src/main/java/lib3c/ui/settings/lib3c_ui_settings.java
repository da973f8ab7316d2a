/*
 * Hosts the app's preference fragments in one pane, or in two panes when the layout contains a
 * settings_header container. Pro-only preferences are marked by appending the "locked" string to
 * their titles and by wrapping their click or change listeners. Root-only preferences are removed
 * from their groups and recorded so they can be put back later. Activity and permission results go
 * to whichever PermissionCallback a fragment last set. The lifecycle methods add and remove the
 * activity in the shared lib3c_activity_control lists.
 */
package lib3c.ui.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import app.core.AppHelper;
import app.core.BackgroundTask3;
import app.core.DelayedCallback;
import app.core.DrawableUtils;
import app.core.HostActivity;
import core.LicenseAvailability;
import app.core.LicenseCallback;
import app.core.LicenseCheck;
import app.core.PermissionCallback;
import app.core.PreferenceActionListener;
import app.core.ProOnlyClickHandler;
import app.core.SettingsPreferenceListener;
import app.core.SplitCompatInstaller;
import app.core.UiHelper;

import ccc71.nm.R;

import lib3c.lib3c_root;
import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.settings.fragments.lib3c_header_fragment;
import lib3c.ui.settings.fragments.lib3c_preference_fragment;

public class lib3c_ui_settings extends AppCompatActivity
        implements HostActivity, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    /**
     * Keyed by string resource id, each value holds the group that contained the preference and
     * the preference itself; a second removal under the same id overwrites the entry.
     */
    private final SparseArray<Preference[]> removedPreferences = new SparseArray<>();
    /**
     * Unchecked when permission results come back as not granted.
     */
    public CheckBoxPreference permission_pref;
    /**
     * Set through setPermissionCallback; it receives request 10001 results and permission request
     * results.
     */
    public PermissionCallback permissionCallback;

    public static boolean widget_settings = false;

    public final Preference.OnPreferenceChangeListener uiChanged = new SettingsPreferenceListener(this,5);

    /**
     * The base context is wrapped with the app locale before super, so resources in this activity
     * resolve in the chosen language; splits are installed only after that.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        lib3c_root.checkRoot(newBase);
        super.attachBaseContext(UiHelper.withAppLocale(newBase));
        UiHelper.refreshLocale(this);

        // Install splits
        SplitCompatInstaller.installSplits(this);
    }

    /**
     * Disable a preference if in free version
     * 
     * @param screen the preference screen
     * @param id the id of the preference to disable
     */
    public void disableProOnlyClick(PreferenceScreen screen, int id, String permission) {
        // The preference key is the text of resource id; if no preference has that key, nothing
        // changes.
        Preference pref = screen.findPreference(getResources().getText(id));
        if (pref != null) {
            disableProOnlyTitle(pref, permission);
            // Any earlier click listener is replaced, so clicks now go only to
            // ProOnlyClickHandler.
            pref.setOnPreferenceClickListener(new ProOnlyClickHandler(this, permission));
        }
    }

    /**
     * The title-ends-with check stops repeated calls from appending the suffix more than once.
     */
    public void disableProOnlyTitle(Preference pref, String permission) {
        String title = pref.getTitle() == null ? "" : pref.getTitle().toString();
        String locked = pref.getContext().getString(R.string.locked);
        if (!title.endsWith(locked)) {
            boolean licenseInitialized = LicenseCheck.initialized;
            // && binds tighter than ||: the preference is locked when licensing is unavailable, or
            // when there is neither a pro licence nor the feature. For example, licensing
            // available, not pro and feature disabled gives "Title locked".
            if (!LicenseAvailability.isAvailable(this)
                    || !LicenseCheck.isProLicensed(this) && !LicenseCheck.isFeatureEnabled(this, permission, true)) {
                title += " " + locked;
                pref.setTitle(title);
            }
        }
    }

    /**
     * Disable a preference if in free version
     * 
     * @param pref the preference entry
     * @param permission the feature required to use it
     */
    public void disableProOnly(Preference pref, String permission) {
        // Passes the preference's current change listener on, so the wrapper set in the
        // three-argument overload keeps it.
        disableProOnly(pref, permission, pref == null ? null : pref.getOnPreferenceChangeListener());
    }

    /**
     * Disable a preference if in free version
     * 
     * @param screen the preference screen
     * @param id the id of the preference to disable
     */
    public void disableProOnly(PreferenceScreen screen, int id, String permission) {
        Preference pref = screen.findPreference(getResources().getText(id));
        // Looks the preference up only to fetch its listener; the four-argument overload looks it
        // up again and returns if it is missing.
        disableProOnly(screen, id, permission, pref == null ? null : pref.getOnPreferenceChangeListener());
    }

    /**
     * Disable a preference if in free version
     * 
     * @param pref the preference entry
     * @param listener the listener to pass initially, in case the main onPreferenceChange does not expect the action
     */
    public void disableProOnly(Preference pref, String permission, Preference.OnPreferenceChangeListener listener) {
        // A null permission leaves both the title and the listener untouched.
        if (permission == null) {
            return;
        }
        disableProOnlyTitle(pref, permission);
        // The original listener is handed to PreferenceActionListener, which now receives the
        // changes in its place.
        pref.setOnPreferenceChangeListener(new PreferenceActionListener(this, permission, listener, 12));
    }

    /**
     * Disable a preference if in free version
     *
     * @param screen the preference screen
     * @param id the id of the preference to disable
     * @param listener the listener to pass initially, in case the main onPreferenceChange does not expect the action
     */
    public void disableProOnly(PreferenceScreen screen, int id, String permission, Preference.OnPreferenceChangeListener listener) {
        Preference pref = screen.findPreference(getResources().getText(id));
        if (pref == null) {
            return;
        }

        disableProOnly(pref, permission, listener);
    }

    /**
     * Remove a root-only preference
     * 
     * @param screen the preference screen
     * @param id the id of the preference to remove
     */
    public void disableRootOnly(PreferenceScreen screen, int id) {
        // A missing preference passes null; removePreference then looks it up by getString(id).
        Preference pref = screen.findPreference(getResources().getText(id));
        removePreference(screen, id, pref);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 10001 with a result intent goes to DrawableUtils and then to the callback; a
        // null intent skips both. super runs for every request code.
        switch (requestCode) {
            case 10001:
                if (intent != null) {
                    DrawableUtils.handleActivityResult(this, resultCode, intent);

                    if (this.permissionCallback != null) {
                        this.permissionCallback.onResult(intent, true);
                    }
                }
                break;
            default:
                boolean licenseInitialized = LicenseCheck.initialized;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Exceptions thrown while popping back are caught and dropped here.
        try {
            super.onBackPressed();
        } catch (Exception ignored) {}
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Action bar titles are retinted after each configuration change.
            UiHelper.tintActionBarTitles(getWindow().getDecorView());
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and before the layout is inflated, or the
        // views would use the manifest theme.
        setTheme(UiHelper.getAppTheme());

        // Fix locale
        UiHelper.refreshLocale(this);

        // The licence is loaded only once per process, while LicenseCheck.initialized is false.
        if (!LicenseCheck.initialized) {
            LicenseCheck.ensureLoaded(this, new LicenseCallback(this, 2));
        }

    	super.onCreate(savedInstanceState);
        setContentView(R.layout.lib3c_ui_settings);

        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them, and adding them again would duplicate them.
        if (savedInstanceState == null) {
            // The extra names a fragment class, created through its public no-argument constructor
            // and tagged with its simple name. Any failure is only logged.
            String show_fragment = getIntent().getStringExtra(":android:show_fragment");
            if (show_fragment != null) {
                // Direct open of a settings fragment
                try {
                    final Class<?> clss = Class.forName(show_fragment);
                    final Fragment fragment = (Fragment) clss.getConstructor().newInstance();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.settings_container, fragment, clss.getSimpleName()).commit();
                    if (findViewById(R.id.settings_header) != null) {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.settings_header, new lib3c_header_fragment(),
                                        "lib3c_header_fragment").commit();
                    }
                } catch (final Exception e) {
                    Log.e("3c.ui", "lib3c_ui_settings - failed to add fragment for " + show_fragment);
                }
            } else if (findViewById(R.id.settings_header) != null) {
                // Tablet - Start the list with a default selection...
                final Fragment fragment = new lib3c_header_fragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.settings_header, fragment,
                                "lib3c_header_fragment").commit();
                // The header fragment is handed to a DelayedCallback, posted on the main looper
                // 150 ms after the commit.
                new Handler(Looper.getMainLooper()).postDelayed(new DelayedCallback(11, this, fragment), 150);
            } else {
                // Single pane: the header list itself fills settings_container.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.settings_container, new lib3c_header_fragment(), "lib3c_header_fragment").commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Generate the menu
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.at_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The activity is removed from the unfinished list when it is destroyed.
        lib3c_activity_control control = lib3c_activity_control.instance;
        if (control != null) {
            control.unfinishedActivities.remove(this);
        }

        boolean licenseInitialized = LicenseCheck.initialized;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home acts as back and is consumed. Help opens the current preference fragment's help
        // URL, or a fixed default page, and then falls through to super.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_help) {
            String url = null;
            Fragment prefs = getSupportFragmentManager().findFragmentById(R.id.settings_container);
            if (prefs instanceof lib3c_preference_fragment) {
                // Get default fragment URL
                url = ((lib3c_preference_fragment) prefs).getHelpURL();
            }
            UiHelper.openUrl(this, url != null ? url : "https://docs.example/wp/?page_id=312");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceStartFragment(@NonNull final PreferenceFragmentCompat caller, final Preference pref) {
        final String fragmentName = pref.getFragment();
        // The tag is the text after the last '.': "a.b.FooFragment" gives "FooFragment", and a
        // name with no dot gives index -1 + 1 = 0, the whole name.
        final String tag = fragmentName != null ? fragmentName.substring(fragmentName.lastIndexOf(".") +1) : fragmentName;

        try {
            // An existing fragment with the same tag is reused as it is; its arguments and target
            // are not reset.
            Fragment curFragment = getSupportFragmentManager().findFragmentByTag(tag);

            if (curFragment == null) {
                final Bundle args = pref.getExtras();
                curFragment = getSupportFragmentManager().getFragmentFactory()
                        .instantiate(getClassLoader(), pref.getFragment());
                curFragment.setArguments(args);
                curFragment.setTargetFragment(caller, 0);
            }

            // A caller hosted in settings_header is the two-pane list, so the detail pane is
            // replaced without a back-stack entry. Otherwise the entry lets back return to the
            // list.
            if (caller.getView() != null && caller.getView().getParent() != null
                    && ((View)caller.getView().getParent()).getId() == R.id.settings_header) {
                // Tablet
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.settings_container, curFragment, curFragment.getClass().getSimpleName()).commit();
            } else {
                // Phone
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.settings_container, curFragment, curFragment.getClass().getSimpleName())
                        .addToBackStack("ui_settings")
                        .setReorderingAllowed(true)
                        .commit();
            }

            return true;
        } catch (Exception e) {
            // Any failure reports the preference click as not handled.
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If checkPermissionResults returns false, the preference that asked for the permission is
        // unchecked.
        if (!DrawableUtils.checkPermissionResults(grantResults, this.permissionCallback)) {
            if (this.permission_pref != null)
                this.permission_pref.setChecked(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        UiHelper.showPendingPurchaseMessages(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // An activity that is already finishing is not added to runningActivities.
        if (!isFinishing()) {
            lib3c_activity_control control = lib3c_activity_control.instance;
            if (control != null) {
                control.runningActivities.add(this);
            }
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.tintActionBarTitles(getWindow().getDecorView());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        lib3c_activity_control.registerActivity(this);
    }

    public static void restartUI(Context ctx) {
        // Runs BackgroundTask3 with code 10 and no parameters; the instance method passes this
        // activity.
        new BackgroundTask3(ctx, 10).execute(new Void[0]);
    }

    public void restartUI() {
        restartUI(this);
    }

    /**
     * Searches parent depth-first through nested groups and records the group that actually held
     * the preference. Returns false when it is not found or parent is null. The lookup by
     * getString(id) happens only while pref is null, so recursive calls reuse the found
     * preference.
     */
    public boolean removePreference(PreferenceGroup parent, int id, Preference pref) {
        if (pref == null) {
            pref = parent.findPreference(getString(id));
        }
        if (pref != null && parent != null) {
            // Try to remove
            if (parent.removePreference(pref)) {
                removedPreferences.put(id, new Preference[] { parent, pref });
                return true;
            }

            // Try to remove from each preference group in there
            int rc = parent.getPreferenceCount();
            for (int i = 0; i < rc; i++) {
                Preference prefChild = parent.getPreference(i);
                if (prefChild instanceof PreferenceGroup) {
                    if (removePreference((PreferenceGroup) prefChild, id, pref)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Undoes disableProOnlyClick by removing every " locked" suffix and clearing the click
     * listener; the change listener is left alone.
     */
    public void removeProOnlyClick(PreferenceScreen screen, int id) {
        Preference pref = screen.findPreference(getResources().getText(id));
        if (pref != null) {
            String title = pref.getTitle() == null ? "" : pref.getTitle().toString();
            title = title.replace(" " + pref.getContext().getString(R.string.locked), "");
            pref.setTitle(title);
            pref.setOnPreferenceClickListener(null);
        }
    }

    /**
     * The entry is dropped before re-adding, so a second restore of the same id does nothing.
     */
    public void restorePreference(int id) {
        Preference[] prefs = this.removedPreferences.get(id);
        if (prefs != null) {
            this.removedPreferences.remove(id);

            ((PreferenceGroup) prefs[0]).addPreference(prefs[1]);
        }
    }

    @SuppressWarnings("RestrictedApi")
    @Override
    @SuppressLint("PrivateResource")
    public void setContentView(int layoutResID) {
        // Every layout set also configures the action bar: the activity title with home-as-up, and
        // a background of the usage colour. The & 0x40FFFFFF mask keeps the RGB bits and ANDs the
        // alpha with 0x40, so an opaque 0xFF2196F3 becomes 0x402196F3, about 25% opacity.
        super.setContentView(layoutResID);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(this.getTitle());
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME,
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setBackgroundDrawable(new ColorDrawable(AppHelper.getUsageColor() & 0x40FFFFFF));
        }
    }

    @Override
    public void setPermissionCallback(PermissionCallback cb) {
        this.permissionCallback = cb;
    }

    @Override
    public void setTitle(int titleId) {
        // " Pro" is appended only for the app_name title and only with a pro licence.
        if (titleId == R.string.app_name && LicenseCheck.isProLicensed(this)) {
            super.setTitle(getString(R.string.app_name) + " Pro");
        } else {
            super.setTitle(titleId);
        }
    }

    /**
     * Reuses a fragment already tagged with the new fragment's simple name. Like
     * onPreferenceStartFragment, it replaces the detail pane in two-pane mode and pushes an
     * unnamed back-stack entry on phones.
     */
    public void pushFragment(PreferenceFragmentCompat prefFragment, Fragment fragment) {
        String tag = fragment.getClass().getSimpleName();
        Fragment curFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (curFragment != null) {
            // Don't replace - keep current
            fragment = curFragment;
        }

        if (prefFragment.getView() != null && ((View)prefFragment.getView().getParent()).getId() == R.id.settings_header) {
            // Tablet
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, fragment, fragment.getClass().getSimpleName()).commit();
        } else {
            // Phone
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, fragment, fragment.getClass().getSimpleName())
                    .addToBackStack(null) // name can be null
                    .setReorderingAllowed(true)
                    .commit();
        }
    }

    /**
     * Left empty: the activity takes no action on these HostActivity callbacks.
     */
    @Override
    public void finishInit() {
    }

    @Override
    public void finishAdsInit() {
    }
}
