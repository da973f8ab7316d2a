package lib3c.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.multidex.MultiDex;

import app.core.AppHelper;
import app.core.PauseTask;
import app.core.SplitCompatInstaller;
import core.SupportHelper;
import app.core.UiHelper;

import ccc71.nm.R;

import lib3c.lib3c_root;
import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.settings.lib3c_ui_settings;

public class lib3c_application extends Application {

    public String language = null;

    public void applyLanguage() {
        SupportHelper.verifySignature(this);
        refreshUi();
    }

    /**
     * Brings the app-wide parts (billing, widgets, notifications, services) up to date once the
     * start-up settings are loaded; the application class fills it in.
     */
    public void refreshUi() {
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex and split installs run right after the base context is attached, before
        // onCreate.
        MultiDex.install(this);
        SplitCompatInstaller.installSplits(this);
    }

    @Override
    public final void onCreate() {
        // Root helpers are initialised before super.onCreate and before the activity controller is
        // created.
        lib3c_root.init(this);
        super.onCreate();

        lib3c_activity_control.instance = new lib3c_activity_control();

        new PauseTask(this);
    }


    /**
     * Reloads the language, or else the color theme, when the device configuration changes.
     *
     * @param config The new device configuration.
     */
    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Reload language settings
        String newLanguage = AppHelper.loadLanguage(this, config);
        // The language is loaded a second time for assignment. Night-mode handling runs only when
        // the language is unchanged.
        if ((newLanguage != null) && (!newLanguage.equals(language))) {
            language = AppHelper.loadLanguage(this, config);

            try {
                // Failures while refreshing the locale are logged, and the old language value
                // stays replaced.
                UiHelper.refreshLocale(this);
                lib3c_activity_control.recreateActivities();

            } catch (Exception e) {
                Log.e("3c.app", "Failed to change language", e);
            }
        } else {
            // Follow the system night mode unless a theme was chosen explicitly
            if ((((config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) != AppHelper.isLightTheme())
                && AppHelper.isSdkAtLeast(29)) {
                // A stored value of -1, or none, means no explicit theme was chosen, so the system
                // mode is followed.
                if (AppHelper.getPreferences().getInt(lib3c_root.getAppContext().getString(R.string.PREFSKEY_LIGHT_THEME), -1) == -1) {
                    boolean isLightTheme = (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO;
                    AppHelper.applyColorTheme(this, isLightTheme);
                    lib3c_ui_settings.restartUI(this);
                }
            }
        }
    }
}
