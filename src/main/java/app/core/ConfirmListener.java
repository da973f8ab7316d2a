package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import lib3c.ui.install_helper.lib3c_install_helper;

/**
 * Install-helper dialog button: kind 1 turns the system APK option on and installs the bundled
 * APK into the system partition (or the Magisk module) in the background, then closes the screen
 * asking for a reboot on success; any other kind just closes the screen.
 */
public final class ConfirmListener implements DialogInterface.OnClickListener {
    public final lib3c_install_helper helper;
    public final int kind;

    public ConfirmListener(lib3c_install_helper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind != 1) {
            helper.finish();
            return;
        }
        PreferenceEditor editor = AppHelper.newEditor();
        editor.putBoolean("allowSystemAPK", true);
        AppHelper.commitEditor(editor);
        new Thread(() -> {
            String dest = helper.getApplicationInfo().dataDir + "/ATSystem.apk";
            boolean ok = false;
            if (AppHelper.installBinary(helper, "ATSystem.mp3", dest)) {
                MagiskHelper installer = new MagiskHelper(helper);
                ok = installer.installFile(dest, installer.resolveSystemPath(null, "ATSystem.apk"));
            }
            final boolean installed = ok;
            helper.runOnUiThread(() -> {
                if (installed) helper.setResult(Activity.RESULT_OK, new Intent("reboot"));
                else helper.setResult(Activity.RESULT_CANCELED);
                helper.finish();
            });
        }).start();
    }
}
