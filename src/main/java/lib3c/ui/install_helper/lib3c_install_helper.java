/*
 * Lets the user install or remove a companion system APK. On creation the activity checks boolean
 * extras of its intent. A removal request runs an InstallSystemApkTask at once. An install request
 * shows a confirmation dialog whose buttons and cancel go to listeners bound to this activity, and
 * any other launch just finishes. Static helpers report whether the system APK is both wanted and
 * installed, and show an error naming the APK path under the app data directory and the target
 * directory.
 */
package lib3c.ui.install_helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.core.AlertBuilder;
import app.core.AppHelper;
import app.core.AppInfoUtils;
import app.core.ButtonListener;
import app.core.CancelListener;
import app.core.ConfirmDialog;
import app.core.ConfirmListener;
import app.core.InstallSystemApkTask;
import app.core.PreferenceEditor;
import app.core.SplitCompatInstaller;
import app.core.UiHelper;

import ccc71.nm.R;

import lib3c.lib3c_root;

public class lib3c_install_helper extends Activity {
    public static final int RESULT_OK = 0;
    public static int installState;

    public static void showSystemApkError(FragmentActivity activity) {
        if (activity != null) {
            new ConfirmDialog(activity, activity.getString(R.string.install_system_apk_failed, activity.getApplicationInfo().dataDir + "/ATSystem.apk", "/system/priv-app"), null, false);
        }
        else {
            Log.e("3c.ui.install", "no activity to show error message!");
        }
    }

    /**
     * Returns true only when the allowSystemAPK preference is on and the package looked up below
     * is installed; with the preference off it returns false without any lookup.
     */
    public static boolean hasSystemApk() {
        // Is system requested
        if (AppHelper.getPreferences().getBoolean("allowSystemAPK", false)) {
            // Is system currently installed
            if (AppInfoUtils.getApplicationInfo2(lib3c_root.getAppContext(), "ccc71.at.system") != null) return true;
            // Clear option
            PreferenceEditor editor = AppHelper.newEditor();
            // The preference is on but the package is gone, so it is reset and later calls return
            // false early.
            editor.putBoolean("allowSystemAPK", false);
            AppHelper.commitEditor(editor);
        }
        return false;
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // The context is wrapped with the app locale before super so the activity's resources
        // resolve in that locale.
        super.attachBaseContext(UiHelper.withAppLocale(newBase));
        UiHelper.refreshLocale(this);

        SplitCompatInstaller.installSplits(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean install = getIntent().getBooleanExtra("ccc71.at.APK_INSTALL", false); 
        boolean uninstall = getIntent().getBooleanExtra("ccc71.at.APK_REMOVE", false); 
        boolean read_procs = getIntent().getBooleanExtra("ccc71.at.apk.install.stats", false);

        // Removal wins when both extras are set; read_procs only picks which confirmation text is
        // shown.
        if (uninstall) {
            InstallSystemApkTask install_apk = new InstallSystemApkTask(this, this, getString(R.string.title_uninstall_apk));
            install_apk.executeUI(new Void[0]);
        }
        else if (install) {
            AlertBuilder builder = new AlertBuilder(this);
            builder.setPositiveButton(R.string.text_ask_system_apk_install_ok, new ConfirmListener(this, 1));
            builder.setNegativeButton(R.string.text_ask_system_apk_install_cancel, new ButtonListener(this, 2));
            builder.setOnCancelListener(new CancelListener(this));
            builder.setMessage(read_procs ? R.string.text_ask_system_apk_install2 : R.string.text_ask_system_apk_install);
            builder.show(false);
        }
        else {
            finish();
        }
    }
}
