/*
 * Activity for downloading and installing icon packs. onCreate reads row colour, theme, font size
 * and the come-back flag, and every resume starts a background task; onDestroy recycles cached
 * bitmaps and unregisters packageReceiver when receiverPending is false and a receiver exists.
 * installPack installs an APK either by a root shell command or through the system installer, and
 * onActivityResult hands the installer's answer back through installResult, which installPack
 * polls. Other request codes start a thread that deletes the pack file.
 */
package lib3c.notifications.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;
import android.widget.TableRow;

import app.core.PackDownloadClickListener;
import app.core.DeletePackFileThread;
import app.core.AppHelper;
import app.core.FileUtils;
import app.core.BaseActivity;
import app.core.DispatchReceiver;
import app.core.CommonUtils;
import app.core.BackgroundTask3;

import ccc71.nm.R;

import java.io.File;
import java.util.ArrayList;

import lib3c.lib3c_root;

@SuppressLint("InlinedApi")
public class lib3c_download_packs extends BaseActivity {
    public static final int NONE = 0;

    /**
     * Replaced in onCreate by a match-parent height with side margins once display density is
     * known.
     */
    public TableRow.LayoutParams iconParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
    public final TableRow.LayoutParams textParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
    public int altRowColor;
    public boolean lightTheme;
    public float textSize;
    public boolean googlePlay;
    public boolean storeMode;
    public int scrollPosition;
    public final ArrayList<String> packFiles = new ArrayList<>();

    public final SparseArray iconCache = new SparseArray();
    public Bitmap[] packIcons;
    public String[] packList;
    public int selectedIndex;
    public boolean fromNotifications = false;
    /**
     * Shared between threads: null means still waiting, then true or false from onActivityResult;
     * volatile so the polling loop sees the update.
     */
    public volatile Boolean installResult = null;
    public DispatchReceiver packageReceiver;
    /**
     * onDestroy unregisters packageReceiver only when this is false.
     */
    public boolean receiverPending = true;

    public final PackDownloadClickListener cancelClickListener = new PackDownloadClickListener(this, 0);
    public final PackDownloadClickListener downloadClickListener = new PackDownloadClickListener(this, 1);

    /**
     * Returns true only when the install is confirmed. With root, success means the first output
     * line contains "success", ignoring case. Without root, it opens the system installer and
     * blocks, polling every 100 ms up to 450 times (about 45 seconds), so it must not run on the
     * main thread, which is where onActivityResult delivers the answer.
     */
    public static boolean installPack(lib3c_download_packs activity, lib3c_download_packs context, String toInstall, String name) {
        boolean status;

        if (lib3c_root.rootAvailable) {
            ArrayList res = lib3c_root.runCommand("pm install -r " + toInstall,true);
            status = (res != null && res.size() > 0) && ((String) res.get(0)).toLowerCase().contains("success");
        } else {
            // Cleared before launch so an earlier answer cannot end the wait at once.
            activity.installResult = null;
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            File sourceFile = new File(toInstall);
            Uri uri = FileUtils.getFileUri(context, sourceFile);
            intent.setDataAndType(uri,"application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Asks the installer to return its outcome, so onActivityResult receives a result
            // code.
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            status = false;
            try {
                activity.startActivityForResult(intent, 10121);
                // Wait for the actions to be done asynchronously
                int limit = 450;
                while (activity.installResult == null && limit-- > 0) {
                    SystemClock.sleep(100);
                }
                // Don't believe a negative answer right now
                if (activity.installResult != null && !activity.installResult) {
                    try {
                        PackageManager pm = context.getPackageManager();
                        ApplicationInfo ai = pm.getApplicationInfo(name, 0);
                        activity.installResult = ai != null;
                    } catch (PackageManager.NameNotFoundException e) {
                        // Just let fail
                    }
                }
                // Install ok and last tested package is ok too
                if (activity.installResult != null && activity.installResult)
                    status = true;
            } catch (Exception e) {
                // Any failure while launching or waiting shows a toast and returns false.
                CommonUtils.showToastRes(activity, R.string.text_op_failed);
            }
        }
        return status;
    }

    @Override
    public final String getHelpURL() {
        return "https://docs.example/wp/?page_id=319";
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10121 is the request code installPack uses.
        if (requestCode == 10121) {
            // Resolve pending promise
            installResult = resultCode == Activity.RESULT_OK;
        } else {
            // Any other request code starts a delete thread with that code.
            new DeletePackFileThread(this, requestCode);
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // When opened from the notification packs screen, going back reopens that screen with the
        // come-back flag set.
        if (fromNotifications) {
            try {
                Intent upIntent = new Intent(this, lib3c_notification_packs.class);
                upIntent.putExtra("come_back", true);
                startActivity(upIntent);
            } catch (Exception ignored) {
                // do nothing
            }
        }
    }

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        iconParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
        // 5 dp margins are converted to pixels and truncated; at density 2.5 that is 12.5, stored
        // as 12.
        iconParams.rightMargin = (int) (5 * getResources().getDisplayMetrics().density);
        iconParams.leftMargin = (int) (5 * getResources().getDisplayMetrics().density);
        altRowColor = AppHelper.getTabColor();
        lightTheme = AppHelper.isLightTheme();
        textSize = AppHelper.getFontSize();

        // Get intent
        Intent intent = getIntent();
        if (intent != null) {
            fromNotifications = intent.getBooleanExtra("come_back", false);
        }

        setContentView(R.layout.at_download_icon_packs);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Bitmaps are recycled to free their pixel memory at once, and entries are nulled so
        // nothing touches a recycled bitmap.
        if (packIcons != null) {
            int n = packIcons.length;
            for (int i = 0; i < n; i++) {
                if (packIcons[i] != null) {
                    packIcons[i].recycle();
                    packIcons[i] = null;
                }
            }
            packIcons = null;
        }
        if (!receiverPending && packageReceiver != null)
            unregisterReceiver(packageReceiver);
    }

    public boolean active;

    @Override
    public final void onPause() {
        // active tracks whether the activity is in the foreground.
        active = false;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        active = true;

        // A new task is started on every resume, including the first one after onCreate.
        BackgroundTask3 task = new BackgroundTask3(this, 6);
        task.execute();
    }
}
