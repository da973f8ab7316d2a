/*
 * Builds a support request as a ProgressTask: doWork gathers diagnostic files under the data
 * directory's support folder, and onPostExecute sends them through the SupportFileWriter. doWork
 * writes prefs.txt with every preference and renames any crash report. It writes app_info.txt with
 * package, license, device, memory, kernel and permission details, lets the settings provider add
 * its own files, zips a running debug capture and dumps logcat. Each attachment path is added to
 * writer.attachments and the mail body gets its version line here, so onPostExecute depends on
 * doWork having filled the writer.
 */
package app.core;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.UriPermission;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import ccc71.nm.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import lib3c.lib3c_root;

/**
 * Helper class to create a report for support request
 *
 */
public final class SupportReportTask extends ProgressTask {
    public final Context context;
    public final String suffix;
    public final SupportFileWriter writer;

    public SupportReportTask(FragmentActivity act, String title, FragmentActivity ctx) {
        super(act, title, 2131231521);
        context = ctx;
        // suffix is always null in this constructor, so the mail subject never gets a suffix part.
        suffix = null;
        writer = new SupportFileWriter(ctx);
    }


    @Override
    public final void doWork() {
        File f;
        Context ctx = context;
        String dir = AppHelper.getDataDirectory(ctx);

        {
            // save the preferences first
            HashMap<String, ?> map = AppHelper.getPreferences().values;
            BufferedOutputStream out_file = writer.createFile(StringUtils.concat(dir, "/support/prefs.txt"));

            // The comparator sorts names without regard to case, so keys that differ only in case
            // keep just the first one added.
            TreeSet<String> keys = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            keys.addAll(map.keySet());
            for (String name : keys) {
                Object value = map.get(name);
                // A null value is written as the text null; every line ends in CRLF.
                SupportFileWriter.write(out_file, name + " = " + (value != null ? value.toString() : "null") + "\r\n");
            }
            try {
                // A failed close is ignored, and the report continues with the crash report and
                // app information.
                out_file.close();
            } catch (Exception ignored) {
            }
        }

        updateProgress(70, 5, "Adding crash reports");

        // the crash report
        String crashPath = AppHelper.getDataDirectory(context) + "support/crash_reports.txt";
        f = new File(crashPath);
        // The crash file is renamed to crash_report.txt; if the rename fails, the original path is
        // attached instead, so the file is attached either way.
        if (f.exists()) {
            File f2 = new File(StringUtils.concat(dir, "/support/crash_report.txt"));
            if (f.renameTo(f2))
                writer.attachments.add(f2.getAbsolutePath());
            else
                writer.attachments.add(crashPath);
        }

        BufferedOutputStream out_file = writer.createFile(dir + "/support/app_info.txt");

        String package_name = context.getPackageName();

        updateProgress(70, 25, "Adding installation information");

        String version = "unknown";
        // installed licenses & accounts
        boolean verified = CommonUtils.verifySignature(context);
        boolean pro = LicenseCheck.isProLicensed(context);
        // plus marks the signature check in both the header and the mail body: a space when
        // verified, a period when not, e.g. "pkg. version: ..." for an unverified install.
        String plus = verified ? " " : ".";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(package_name, 0);
            version = pInfo.versionName;

            // The version code is appended only for an unverified signature; the text "pro"
            // appears only when the pro license check passes.
            SupportFileWriter.write(out_file, "App Package: " + package_name + plus + " version: " + pInfo.versionName + (verified ? "" : ", code: " + pInfo.versionCode) + ", " + (pro ? "pro" : "") + "\r\n\r\n");
        } catch (Exception e) {
            SupportFileWriter.write(out_file, "App Package: " + package_name + plus + "  version: unknown\r\n");
            // On any failure reading package info, version falls back to unknown, which also ends
            // up in the mail body.
            version = "unknown";
        }

        int i;
        // installed accounts
        if (context.checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            StringBuilder accountsstring = new StringBuilder();
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            for (i = 0; i < accounts.length; i++) {
                accountsstring.append(accounts[i].name).append(" - ");
            }
            SupportFileWriter.write(out_file, "Google accounts: " + accountsstring + "\r\n\r\n");
        }

        // paid features
        String[] ids = LicenseCheck.createInAppsHelper().getAllIDs();

        ArrayList<String> ids_list = new ArrayList<>(Arrays.asList(ids));
        // The in-app ids and the extra feature ids are merged into one list and checked the same
        // way.
        Collections.addAll(ids_list, FeatureIds.extra);
        for (String id : ids_list) {
            // Only ids whose check returns true are written, each as "id: " followed by the result
            // of a second check.
            if (LicenseCheck.isFeatureEnabled(context, id, false))
                SupportFileWriter.write(out_file, StringUtils2.newBuilder(id, ": ").append(LicenseCheck.isFeatureEnabled(context, id, false)).append("\r\n").toString());
        }
        SupportFileWriter.write(out_file, "\r\n");
        // An installer package of null prints as the text null.
        SupportFileWriter.write(out_file, "Market (google): " + pm.getInstallerPackageName(package_name) + "\r\n\r\n");
        SupportFileWriter.write(out_file, "Installed: " + context.getApplicationInfo().sourceDir + "\r\n\r\n");

        // mail body
        StringBuilder body = writer.body;
        // The body opening names the package plus the verification marker, then the version line
        // follows.
        StringUtils.appendAll(body, "Please describe your question(s)/comment(s)/issue(s) below (", package_name, plus, "):");
        body.append("version ").append(version).append("\r\n\r\n");

        // build
        SupportFileWriter.write(out_file, "Build: " + Build.MANUFACTURER + " - " + Build.MODEL + " - " + Build.PRODUCT + " - " + Build.DEVICE + "\r\n\r\n");

        // lib3c check
        SupportFileWriter.write(out_file, "Library OK: " + lib3c_root.isLibraryLoaded() + ", rooted: " + lib3c_root.isRooted() + " / " + lib3c_root.pseudoShellActive + " (" + lib3c_root.lastRootOutput + ")\r\n\r\n");

        // memory (in MB)
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // -1 stands in when no ActivityManager is available.
        int heap = activityManager != null ? activityManager.getMemoryClass() : -1;
        SupportFileWriter.write(out_file, "Memory free: " + DateFormats.formatSize(0, 2, Runtime.getRuntime().freeMemory()) + " / " + DateFormats.formatSize(0, 2, Runtime.getRuntime().totalMemory()) + "\r\n");
        SupportFileWriter.write(out_file, "Memory limits: " + DateFormats.formatSize(0, 2, Runtime.getRuntime().maxMemory()) + " / " + DateFormats.formatSizeCoarse(heap * 1024) + "\r\n");

        // density
        SupportFileWriter.write(out_file, "Screen density: " + context.getString(2131886383) + "\r\n\r\n");

        // power saving
        SupportFileWriter.write(out_file, "\r\n");
        // Negated, so true means the app is exempt from battery optimization.
        SupportFileWriter.write(out_file, "Doze white-listed: " + !UiHelper.isBatteryOptimized(context) + "\r\n");
        SupportFileWriter.write(out_file, "Notifications enabled: " + NotificationManagerCompat.from(context).areNotificationsEnabled() + "\r\n");
        SupportFileWriter.write(out_file, "\r\n");

        // android version
        SupportFileWriter.write(out_file, "Android: API" + Build.VERSION.SDK_INT + " ABI " + Build.CPU_ABI + "\r\n");
        SupportFileWriter.write(out_file, "ROM: " + Build.DISPLAY + " " + Build.FINGERPRINT + "\r\n\r\n");

        // SE Linux
        SupportFileWriter.write(out_file, "\r\n");
        // The second value is true only when SELinux is enforcing and root is available.
        SupportFileWriter.write(out_file, "SELinux: " + FileUtils.isSelinuxEnforcing() + " / " + (FileUtils.isSelinuxEnforcing() && lib3c_root.rootAvailable) + "\r\n");
        SupportFileWriter.write(out_file, "\r\n");

        // ABI detection
        SupportFileWriter.write(out_file, "Arch: " + AppHelper.getArch() + " (" + System.getProperty("os.arch") + ")\r\n");
        SupportFileWriter.write(out_file, "\r\n");

        // linux kernel
        SupportFileWriter.write(out_file, "Kernel: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + "\r\n");
        String line = DrawableUtils.readFile("/proc/version");
        SupportFileWriter.write(out_file, "Kernel version: " + line + "\r\n\r\n");

        SupportFileWriter.write(out_file, "\r\n");
        try {
            // Each requested permission is written with its current grant state; a null list
            // writes nothing, and a missing package writes one failure line.
            String[] perms = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (perms != null) {
                for (String perm : perms) {
                    SupportFileWriter.write(out_file, perm + ": " + (context.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED) + "\r\n");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            SupportFileWriter.write(out_file, "Fail to get permissions list\r\n");
        }
        SupportFileWriter.write(out_file, "\r\n");

        // persisted SAF permissions
        List<UriPermission> grantedUirs = context.getContentResolver().getPersistedUriPermissions();
        // Lists each persisted storage access framework URI grant.
        for (UriPermission permGranted : grantedUirs) {
            SupportFileWriter.write(out_file, "SAF permission: " + permGranted.getUri() + "\r\n");
        }
        SupportFileWriter.write(out_file, "\r\n");


        try {
            out_file.close();
        } catch (Exception ignored) {}


        // The settings provider adds its own support files through the same writer, receiving this
        // task as well.
        UiHelper.createSettingsProvider().addSupportFiles(context, writer, dir, SupportReportTask.this);

        // stop the running debug capture and pack its output
        ProcessHolder capture = DrawableUtils.debugProcess;
        // A debug capture started elsewhere is stopped and its field cleared, so a later report
        // does not stop it again; its text output is zipped into debug.zip and attached.
        if (capture != null) {
            capture.stopProcess();
            DrawableUtils.debugProcess = null;
            CompletionCallback zip = new CompletionCallback(AppHelper.openFileSource(dir + "/support/debug.zip"), null);
            zip.add(AppHelper.openFileSource(dir + "/support/debug.txt"));
            CommonUtils.createZipArchive(context, zip, SupportReportTask.this);
            writer.attachments.add(dir + "/support/debug.zip");
        }

        updateProgress(70, 60, "Adding app logcat");

        f = new File(StringUtils.concat(dir, "/support/logcat.txt"));
        // Any earlier logcat.txt is deleted before logcat writes a fresh one.
        f.delete();
        // -d dumps the current log and exits, -v time adds timestamps, and -f writes into the
        // support folder.
        String cmd = "logcat -d -v time -f " + dir + "/support/logcat.txt";
        lib3c_root.runCommand(2000, cmd, false);

        // The logcat path is attached whatever the command's outcome.
        writer.attachments.add(dir + "/support/logcat.txt");
    }

    @Override
    public final void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The subject is "Support Request - " followed by the device model; suffix is null here,
        // so nothing follows the model.
        String subject = "Support Request - " + Build.MODEL + (suffix != null ? " - " + suffix : "");
        writer.subject = subject;
        writer.recipient = "support@mail.example";
        // Sending happens on the post-execute step, after doWork has filled the body and the
        // attachments.
        writer.send(context.getString(R.string.text_request_support));
    }
}
