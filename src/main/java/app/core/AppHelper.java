/*
 * Static helpers shared across the app: a lazily created preference store, getters and setters for
 * single settings, theme-dependent colors and font size whose resolved values are cached in static
 * fields, shell escaping, CPU architecture detection, log and crash-report writing to logFilePath,
 * and wrappers that start or bind services and open activities while catching their exceptions.
 * Most getters read through getPreferences(), which builds the store on first use from
 * lib3c_root's context; initPreferences() can build it earlier from an application context. A
 * cached field stays set until code assigns null to it, and the color setter methods write
 * preferences without touching those fields, so a new color shows only after the field is reset.
 * Theme-dependent defaults go through isLightTheme(), whose first call may migrate and persist the
 * theme setting.
 */
package app.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.service.quicksettings.TileService;
import android.telephony.TelephonyManager;
import android.util.Log;

import ccc71.nm.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import lib3c.lib3c_root;

/**
 * Declared abstract and holds only static members, so it is used through the class and never
 * instantiated.
 */
public abstract class AppHelper {
    /**
     * Shared store behind every preference read and write here; created once by initPreferences or
     * getPreferences.
     */
    public static PrefsStore preferences = null;
    /**
     * Cached values below start as null, meaning "not resolved yet"; each getter fills its field
     * on first call and reuses it after that.
     */
    public static String language = null;
    public static Float fontSize = null;
    public static Boolean lightTheme = null;
    public static Boolean iconThemeSetOne = null;
    public static Boolean iconThemeSetTwo = null;
    public static Integer tabColor = null;
    public static Integer usageColor = null;
    public static Integer userColor = null;
    public static Integer systemColor = null;
    public static Integer kernelColor = null;

    public static SharedState sharedState = null;

    /**
     * Kept for callers that wrap the default uncaught exception handler.
     */
    public static Thread.UncaughtExceptionHandler defaultCrashHandler;


    /**
     * Target file for writeLog and writeCrashReport; while it is null both methods only log to
     * logcat and write nothing.
     */
    public static String logFilePath;
    /**
     * Name printed in every log line and crash report header.
     */
    public static String logAppName;

    /**
     * Each call returns a fresh editor over the shared store; changes reach storage only after
     * commitEditor or apply.
     */
    public static PreferenceEditor newEditor() {
        return new PreferenceEditor(getPreferences());
    }

    /**
     * Backslashes are doubled before any other replacement, because each later step inserts
     * backslashes that must not be doubled again. Example: C:\x first becomes C:\\x and then
     * C\:\\x. Tabs get a backslash in front, like the other characters.
     */
    public static String escapeShell(String shellCmd) {
        String cmd = shellCmd.replace("\\", "\\\\"); // backslashes must be escaped first
        cmd = cmd.replace(":", "\\:");
        cmd = cmd.replace("$", "\\$");
        cmd = cmd.replace("'", "\\'");
        cmd = cmd.replace(";", "\\;");
        cmd = cmd.replace(" ", "\\ ");
        cmd = cmd.replace("&", "\\&");
        cmd = cmd.replace(")", "\\)");
        cmd = cmd.replace("(", "\\(");
        cmd = cmd.replace("*", "\\*");
        cmd = cmd.replace("\t", "\\\t");
        return cmd;
    }

    /**
     * Maps the os.arch property to a short name. Examples: i686 matches the "i...86" test and
     * gives x86, x86_64 gives x86_64, aarch64 contains arch64 and gives arm64, mips64 gives
     * mips64. A null property or any other value, such as armv7l, falls through to arm.
     */
    public static String getArch() {
        String arch = System.getProperty("os.arch");
        if ((arch != null) && (arch.contains("x86") || (arch.startsWith("i") && arch.contains("86")))) {
            if (arch.contains("_64")) {
                return "x86_64";
            }
            return "x86";
        }
        if ((arch != null) && (arch.contains("mips"))) {
            if (arch.contains("64")) {
                return "mips64";
            }
            return "mips";
        }
        if ((arch != null) && (arch.contains("arch64"))) {
            return "arm64";
        }
        return "arm";
    }

    public static int getHighlightColor() {
        return getSystemColor();
    }

    public static int getAccentColor() {
        return getUsageColor();
    }

    /**
     * Resolution order: cached field, then the stored color string, then a theme default. A stored
     * value whose alpha byte is zero (for example #00FF0000) is rejected like a parse failure. In
     * both cases the theme default is cached, so the preference is not read again until the field
     * is reset.
     */
    public static int getSystemColor() {
        Integer systemColor = AppHelper.systemColor;
        if (systemColor != null) {
            return systemColor;
        }
        try {
            Context context = lib3c_root.getContext();
            String color = getPreferences().getString(context.getString(R.string.PREFSKEY_SYSTEM_COLOR), null, false);
            if (color != null) {
                int c = Color.parseColor(color);
                if ((c & 0xFF000000) != 0) {
                    AppHelper.systemColor = c;
                    return c;
                }
            }
        }
        catch (Exception ignored) {
        }
        AppHelper.systemColor = isLightTheme() ? 0xFFFF6262 : 0xFFFF3955;
        return AppHelper.systemColor;
    }

    /**
     * Unit 0 and any unknown unit give Celsius. The other units work in tenths of a degree so one
     * decimal survives. Example for Kelvin: 25.0 becomes 250, plus 2731 gives 2981, divided by 10
     * gives 298.1.
     */
    public static String formatTemperature(int unit, float temp) {
        switch (unit) {
            default:
            case 0: {
                return (temp + "\u00B0C");
            }
            case 1: {
                // The temperature goes to DateUtil.mulDivAdd as an int in tenths, and the result
                // is divided by 10.0f to get one decimal again.
                return (DateUtil.mulDivAdd((int) (temp * 10), 9, 5, 320) / 10.0f + "\u00B0F");
            }
            case 2: {
                return ((((int) (temp * (10.0f))) + 2731) / 10.0f) + "\u00B0K";
            }
        }
    }


    /**
     * The default comes before the key here, while getStringPref takes the key first.
     */
    public static int getIntPref(int default_value, String key) {
        return getPreferences().getInt(key, default_value);
    }

    public static String getStringPref(String key, String default_value) {
        return getPreferences().getString(key, default_value, false);
    }

    /**
     * An empty stored language means "follow the device": the configuration locale is used, and
     * Locale.getDefault() when that language is null. The result is also cached in the language
     * field, which getLanguage2 relies on.
     */
    public static String loadLanguage(Context context, Configuration config) {
        language = getPreferences().getString(context.getString(R.string.PREFSKEY_LANGUAGE), "", false);
        if (language.equals("")) {
            language = config.locale.getLanguage();
            if (language == null) {
                language = Locale.getDefault().getLanguage();
            }
        }
        return language;
    }

    /**
     * Get the color for usage graphs
     *
     * @return color resolved as integer
     */
    public static int getUsageColor() {
        // A parse failure of the stored or default string still caches the theme fallback, so the
        // field is set once this block ends.
        if (usageColor == null) {
            try {
                String default_color;
                if (isLightTheme()) {
                    default_color = "#FF0069FF";
                }
                else {
                    default_color = "#FF33B5E5";
                }
                Context context = lib3c_root.getContext();
                String value = getPreferences().getString(context.getString(R.string.PREFSKEY_USAGE_COLOR), default_color, false);
                usageColor = Color.parseColor(value);
            }
            catch (Exception e) {
                usageColor = 0xFF33B5E5;
                if (isLightTheme()) {
                    usageColor = 0xFF0069FF;
                }
            }
        }
        if (usageColor != null) {
            return usageColor;
        }
        return isLightTheme() ? 0xFF0069FF : 0xFF33B5E5;
    }

    /**
     * Get the color for usage graph of the user part
     *
     * @return color resolved as integer
     */
    public static int getUserColor() {
        // Same resolution as getSystemColor: cached field, stored string with a nonzero alpha
        // byte, then a theme default that is cached as well.
        if (userColor != null) {
            return userColor;
        }
        try {
            Context context = lib3c_root.getContext();
            String color = getPreferences().getString(context.getString(R.string.PREFSKEY_USER_COLOR), null, false);
            if (color != null) {
                int c = Color.parseColor(color);
                if ((c & 0xFF000000) != 0) {
                    userColor = c;
                    return c;
                }
            }
        }
        catch (Exception ignored) {
        }
        userColor = isLightTheme() ? 0xFF0048FF : 0xFF539DFF;
        return AppHelper.userColor;
    }

    /**
     * The usage color counts as gray when its HSV saturation is exactly 0, as for 0xFF808080; a
     * color with any hue in it returns false.
     */
    public static boolean isUsageColorGray() {
        float[] rgb = new float[3];
        Color.colorToHSV(getUsageColor(), rgb);
        return rgb[1] == 0;
    }

    /**
     * Both SDK checks include the given level itself.
     */
    public static boolean isSdkAtMost(int level) {
        return Build.VERSION.SDK_INT <= level;
    }

    public static boolean isSdkAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    /**
     * The "phone" service name is the telephony service; a device without a radio reports
     * PHONE_TYPE_NONE and returns false, as does a missing manager.
     */
    public static boolean hasTelephony(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }


    /**
     * Each call opens the file in append mode, writes one timestamped line and closes it in
     * finally, so no stream stays open between calls. Failures are logged and never thrown to the
     * caller.
     */
    public static void writeLog(String message) {
        if (logFilePath == null) {
            Log.e("3c.lib", "Cannot log information, null output file!");
            return;
        }

        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFilePath, true)));
            writer.println(new Date().toLocaleString() + " - " + logAppName +" - " + message);
            writer.flush();
        }
        catch (Throwable e) {
            Log.e("3c.lib", "Failed to log debug information", e);
        }
        finally {
            if (writer != null) writer.close();
        }
    }

    /**
     * Utility to debug intent extras
     *
     * @param intent the intent to log
     */
    public static void logIntentExtras(Intent intent) {
        if (intent == null) {
            return;
        }

        BaseBundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    Log.v("3c.lib", "Intent key " + key + " = " + value + " (" + value.getClass().getSimpleName() + ")");
                }
                else {
                    Log.v("3c.lib", "Intent key " + key + " = null");
                }
            }
        }
        else {
            Log.d("3c.lib", "No extras in intent " + intent);
        }
    }

    /**
     * Write crash report to local file
     *
     * @param e the exception
     */
    public static void writeCrashReport(boolean internal, Throwable e) {
        Log.e("3c.lib", "Received uncaught exception", e);
        if (logFilePath == null) {
            Log.e("3c.lib", "Cannot log exception, null output file!");
            return;
        }

        try {
            // make sure data directory exists
            File parent = new File(logFilePath).getParentFile();
            if (parent != null) parent.mkdirs();

            PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFilePath, true)));
            // write info
            if (internal) {
                writer.println("Internal crash report " + new Date().toLocaleString() + " - " + logAppName +"");
                writer.println("---------------------");
            }
            else {
                writer.println("Crash report " + new Date().toLocaleString() + " - " + logAppName +"");
                writer.println("------------");
            }
            e.printStackTrace(writer);
            if (e.getCause() != null) {
                writer.println("-= Caused by =-");
                e.getCause().printStackTrace(writer);
            }
            writer.println("------------");
            writer.flush();
            writer.close();
        }
        catch (Throwable e2) {
            Log.e("3c.lib", "Failed to log application error", e2);
        }
    }

    /**
     * Builds the store from the application context, so the static field never keeps the passed-in
     * context alive; it does nothing once a store exists.
     */
    public static void initPreferences(Context context) {
        // First create lib3c preferences with proper context
        if (preferences == null) {
            Context pref_context = context.getApplicationContext();
            preferences = new PrefsStore(pref_context);
        }
    }

    /**
     * A null or non-numeric string makes Long.parseLong throw NumberFormatException, which gives a
     * logged fallback. Example: "12a" with default 5 returns 5.
     */
    public static long parseLongOr(String value, long default_value) {
        try {
            return Long.parseLong(value);
        }
        catch (NumberFormatException e) {
            Log.w("3c.lib", "Cannot parse long from \"" + value + "\" using fallback " + default_value);
            return default_value;
        }
    }


    /**
     * Set the app data directory
     *
     * @param location the storage location
     */
    public static void setDataDirectory(String location) {
        PreferenceEditor editor = newEditor();
        editor.putCached("prefs.data.directory", location);
        commitEditor(editor);
    }

    /**
     * Set the app data directory setting
     *
     * @param context  the context to use
     * @param location the storage location code
     */
    public static void setAppDataDirectory(Context context, String location) {
        PreferenceEditor editor = newEditor();
        editor.putCached(context.getString(R.string.PREFSKEY_APP_DATA), location);
        commitEditor(editor);
    }

    /**
     * Set the backup location
     *
     * @param context  the context to use
     * @param location the storage location
     */
    public static void setBackupLocation(Context context, String location) {
        PreferenceEditor editor = newEditor();
        editor.putCached(context.getString(R.string.PREFSKEY_BACKUP_LOCATION), location);
        commitEditor(editor);
    }


    /**
     * Save new profile ID
     *
     * @param id the ID to save
     */
    public static void setProfileId(long id) {
        PreferenceEditor editor = newEditor();
        editor.putLong("prefskey.profile.id", id);
        commitEditor(editor);
    }

    /**
     * Writes one full palette for the chosen theme: user, system and kernel colors plus four
     * log-level colors. "#%X" turns 0xFF3030CF into #FF3030CF. The cached color fields are not
     * cleared here, so the getters keep their old values until those fields are set to null.
     */
    public static void applyColorTheme(Context context, boolean lightTheme) {
        if (lightTheme) {
            setUserColorPref(context, 0xFF0048FF);
            setSystemColorPref(context, 0xFFFF6262);
            setKernelColorPref(context, 0xFF2DAD00);

            PreferenceEditor editor = newEditor();
            editor.putCached(context.getString(R.string.PREFSKEY_LOG_INFO_COLOR), String.format("#%X", 0xFF3030CF));
            commitEditor(editor);

            editor = newEditor();
            editor.putCached(context.getString(R.string.PREFSKEY_LOG_DEBUG_COLOR), String.format("#%X", 0xFF30CF30));
            commitEditor(editor);

            editor = newEditor();
            editor.putCached(context.getString(R.string.PREFSKEY_LOG_WARN_COLOR), String.format("#%X", 0xFFCF9030));
            commitEditor(editor);

            editor = newEditor();
            String key = context.getString(R.string.PREFSKEY_LOG_ERROR_COLOR);
            // The error color goes through DateUtil.putFormatted with the same format, the value,
            // the editor and its key, instead of putCached and commitEditor.
            DateUtil.putFormatted("#%X", new Object[]{0xFFCF3030}, editor, key, editor);
        }
        else {
            setUserColorPref(context, 0xFF539DFF);
            setSystemColorPref(context, 0xFFFF3955);
            setKernelColorPref(context, 0xFF00FF00);

            PreferenceEditor editor = newEditor();
            editor.putCached(context.getString(R.string.PREFSKEY_LOG_INFO_COLOR), String.format("#%X", 0xFF6060FF));
            commitEditor(editor);

            editor = newEditor();
            editor.putCached(context.getString(R.string.PREFSKEY_LOG_DEBUG_COLOR), String.format("#%X", 0xFF60FF60));
            commitEditor(editor);

            editor = newEditor();
            editor.putCached(context.getString(R.string.PREFSKEY_LOG_WARN_COLOR), String.format("#%X", 0xFFFFC060));
            commitEditor(editor);

            editor = newEditor();
            String key = context.getString(R.string.PREFSKEY_LOG_ERROR_COLOR);
            DateUtil.putFormatted("#%X", new Object[]{0xFFFF6060}, editor, key, editor);
        }
    }

    /**
     * Tries apply() first; commit() is the fallback only when apply throws.
     */
    public static void commitEditor(PreferenceEditor editor) {
        try {
            editor.apply();
        }
        catch (Exception e) {
            editor.commit();
        }
    }

    /**
     * "#%08X" pads to eight hex digits, so the alpha byte is always present in the stored string.
     */
    public static void setKernelColorPref(Context context, int value) {
        PreferenceEditor editor = newEditor();
        String key = context.getString(R.string.PREFSKEY_KERNEL_COLOR);
        DateUtil.putFormatted("#%08X", new Object[]{value}, editor, key, editor);
    }

    /**
     * Binds through the application context with BIND_AUTO_CREATE, and any exception becomes a
     * logged false. The connection should be released with unbindServiceSafe, which uses the same
     * application context.
     */
    public static boolean bindServiceSafe(Context context, final Intent intent, final ServiceConnection conn) {
        try {
            return context.getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
        }
        catch (Exception ignored) {
            Log.e("3c.services", "Failed to bind to service " + intent, ignored);
            return false;
        }
    }

    public static void setSystemColorPref(Context context, int value) {
        PreferenceEditor editor = newEditor();
        String key = context.getString(R.string.PREFSKEY_SYSTEM_COLOR);
        DateUtil.putFormatted("#%08X", new Object[]{value}, editor, key, editor);
    }

    public static void putIntPref(int value, String key) {
        PreferenceEditor editor = newEditor();
        editor.putInt(key, value);
        commitEditor(editor);
    }

    /**
     * copyOf pads the copy of arr1 with nulls up to the combined length, and arraycopy then fills
     * that tail. Example: [a] and [b, c] give [a, b, c]. Passing null for either array throws.
     */
    public static String[] concatArrays(String[] arr1, String[] arr2) {
        String[] arr3 = Arrays.copyOf(arr1, arr1.length + arr2.length);
        System.arraycopy(arr2, 0, arr3, arr1.length, arr2.length);
        return arr3;
    }

    /**
     * Writes through putCached like the other string setters in this class.
     */
    @SuppressWarnings("SameParameterValue")
    public static void putStringPref(String key, String value) {
        PreferenceEditor editor = newEditor();
        editor.putCached(key, value);
        commitEditor(editor);
    }

    /**
     * Install a binary to the system folders
     *
     * @param context the context to use
     * @param binary  the binary to copy
     * @param dest    the destination file
     * @return true if success
     */
    public static boolean installBinary(Context context, String binary, String dest) {
        // make an existing destination writable
        File file = new File(dest);
        if (file.exists()) {
            if (!lib3c_root.chmod("666", dest, false, false)) {
                lib3c_root.chmod("666", dest, true, false);
            }
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(binary);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[20 * 1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        }
        catch (FileNotFoundException e) {
            Log.w("3c.lib", "Not installing " + binary + " binary to system folders", e);
        }
        catch (Exception e) {
            Log.e("3c.lib", "Failed to install " + binary + " binary to system folders", e);
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException ignored) {
                }
            }
        }

        return false;
    }

    public static void setUserColorPref(Context context, int value) {
        PreferenceEditor editor = newEditor();
        String key = context.getString(R.string.PREFSKEY_USER_COLOR);
        DateUtil.putFormatted("#%08X", new Object[]{value}, editor, key, editor);
    }

    public static FileNode openFileSource(String path) {
        if (path != null) {
            if (!path.startsWith("zip://") && !path.startsWith("tar://")  && !path.startsWith("gzip://") && !path.startsWith("gz://")) {
                if (path.startsWith("content://")) {
                    return new DocumentFileWrapper(path);
                }
                else {
                    return new RootFile(path);
                }
            }
            else {
                return new ArchiveFile(path);
            }
        }
        RootFile file = new RootFile();
        file.file = null;
        return file;
    }

    /**
     * Splits on a single character without regex and keeps empty pieces, including trailing ones,
     * unlike String.split. Examples: "a||b" gives [a, "", b], "a|" gives [a, ""], and "" gives
     * [""].
     */
    public static String[] splitString(String string, char delim) {
        ArrayList<String> parts = new ArrayList<>();
        int prev = 0;
        int idx = 0;
        while ((idx = string.indexOf(delim, prev)) != -1) {
            parts.add(string.substring(prev, idx));
            prev = idx + 1;
        }
        // add the last one
        parts.add(string.substring(prev));
        String[] result = parts.toArray(new String[0]);
        parts.clear();
        return result;
    }

    public static long getProfileId() {
        return getPreferences().getLong("prefskey.profile.id", -1);
    }

    public static void openExplorer(final Activity from, final FileHandle target, final BooleanCallback result) {
        Intent explorer = new Intent("lib3c.explore");
        try {
            explorer.setClass(from, Class.forName("lib3c.app.explorer.explorer"));
        }
        catch (ClassNotFoundException ignored) {
            explorer.setClassName(AppPackages.explorer, "lib3c.app.explorer.explorer");
        }
        Uri uri = target.toUri();
        if (uri != null) {
            Uri adjusted;
            if ((uri.getScheme() != null) && uri.getScheme().equals("file")) {
                adjusted = Uri.parse("elif://" + target.getPath());
            }
            else {
                adjusted = uri;
            }
            explorer.setData(adjusted);
        }
        try {
            from.startActivity(explorer);
            if (result != null) result.onResult(true);
        }
        catch (Exception ignored) {
            if (from.getPackageName().equals(AppPackages.toolbox) || from.getPackageName().equals(AppPackages.allInOne)) {
                try {
                    explorer.setClassName(AppPackages.explorerAlt, "lib3c.app.explorer.explorer");
                    from.startActivity(explorer);
                    if (result != null) result.onResult(true);
                    return;
                }
                catch (Exception ignored1) {
                }
            }

            // feature is missing
            new ConfirmDialog(from, from.getString(R.string.text_install_feature, "3C Explorer"), new InstallFeatureCallback(from, result, 0), true);
        }
    }

    /**
     * Two null arrays are equal, but one null array against a non-null one is not. Elements are
     * compared with equals, and a null element matches only another null element. Example: [1,
     * null] equals [1, null] but not [1, 2].
     */
    public static boolean equalsIntegerArrays(Integer[] arr1, Integer[] arr2) {
        if ((arr1 == null) && (arr2 == null)) return true;
        if (arr1 == null) return false;
        if (arr2 == null) return false;
        if (arr1.length != arr2.length) return false;
        for (int i = 0; i < arr1.length; ++i) {
            if ((arr1[i] == null) && (arr2[i] == null)) {
                continue;
            }
            if (arr1[i] == null) return false;
            if (arr2[i] == null) return false;
            if (!arr1[i].equals(arr2[i])) return false;
        }
        return true;
    }

    /**
     * When startService throws, as Android O and later can for background starts,
     * startForegroundService is tried on O and later. If that also throws, e is replaced, so the
     * crash report and log show the later failure. Below O the first exception is reported
     * directly.
     */
    public static void startServiceSafe(Context context, Intent intent) {
        try {
            context.getApplicationContext().startService(intent);
        }
        catch (Exception e) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.w("3c.lib", "Trying to start service in foreground " + intent);
                    context.getApplicationContext().startForegroundService(intent);
                    return;
                }
            }
            catch (Exception e2) {
                e = e2;
            }
            AppHelper.writeLog("Cannot start permanent service");
            AppHelper.writeCrashReport(true, e);
            ComponentName component = intent.getComponent();
            if (component != null) {
                Log.e("3c.lib", "Cannot start service " + component.getShortClassName(), e);
            }
            else {
                Log.e("3c.lib", "Cannot start service " + intent.getClass().getSimpleName(), e);
            }
        }
    }

    /**
     * Searches each PATH entry, or /system/bin and /system/xbin when PATH is unset. The first
     * match outside /sbin wins at once. A match under /sbin is only remembered, and a later /sbin
     * match replaces it. Example: with PATH /sbin:/system/bin and the binary in both,
     * /system/bin/<binary> is returned. When nothing matches, the bare name is returned.
     */
    public static String findInPath(String binary) {
        String local_found = null;
        String result = System.getenv("PATH");
        if (result == null) {
            result = "/system/bin:/system/xbin";
        }
        for (String path_bin : result.split(":")) {
            File file = new File(StringUtils2.concat(path_bin, "/", binary));
            if (file.exists()) {
                if (!file.getAbsolutePath().startsWith("/sbin")) {
                    return file.getAbsolutePath();
                }
                local_found = file.getAbsolutePath();
            }
        }
        if (local_found != null) {
            return local_found;
        }
        return binary;
    }

    /**
     * A stored directory always wins. Otherwise the subfolder comes from the package prefix, for
     * example "ccc71.tm.pro" gives tm, and it is used only if it already exists under the storage
     * root; else the app's Android/data folder is used. Either result ends with "/". It is
     * persisted along with the matching "1" or "0" code, so later calls return it without touching
     * storage.
     */
    public static String getDataDirectory(Context context) {
        // get setting
        String res = getPreferences().getString("prefs.data.directory", null, false);
        if (res != null) {
            return res;
        }

        // else compute
        String subdir;
        String package_name = context.getPackageName();
        if (package_name.startsWith("ccc71.bmw")) {
            subdir = "bmw";
        }
        else if (package_name.startsWith("ccc71.pmw")) {
            subdir = "pmw";
        }
        else if (package_name.startsWith("ccc71.tm")) {
            subdir = "tm";
        }
        else if (package_name.startsWith("ccc71.cpu")) {
            subdir = "cpu";
        }
        else if (package_name.startsWith("ccc71.mtw")) {
            subdir = "mtw";
        }
        else {
            subdir = "at";
        }

        if ((new File(StorageLocator.getStorageRoot(context).getPath() + "/" + subdir + "/")).exists()) {
            res = StorageLocator.getStorageRoot(context).getPath() + "/" + subdir + "/";
            AppHelper.setAppDataDirectory(context, "1");
        }
        else {
            // fall back to the app's Android/data folder
            res = StorageLocator.getStorageRoot(context).getPath() + "/Android/data/" + context.getPackageName() + "/";
            AppHelper.setAppDataDirectory(context, "0");
        }

        // store computed value for next time
        AppHelper.setDataDirectory(res);

        // return computed value
        return res;
    }


    /**
     * Trigger the shortcut as an activity
     *
     * @param from     the activity to start from
     * @param shortcut the shortcut to trigger
     */
    public static void showShortcut(Activity from, int shortcut) {
        SettingsItem htcShortcut = UiHelper.findShortcutById(shortcut);
        Intent intent;
        try {
            if ((htcShortcut.activityClass != null) && Service.class.isAssignableFrom(htcShortcut.activityClass)) {
                AppHelper.startServiceSafe(from, new Intent(from, htcShortcut.activityClass).setAction(htcShortcut.key));
                return;
            }
            intent = UiHelper.createShortcutIntent(from, htcShortcut);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        catch (Exception e) {
            Log.w("3c.ui.utils", "Failed to show activity for shortcut " + htcShortcut.summary, e);
            return;
        }
        try {
            // The caller is cast through Object because Activity and TileService are unrelated
            // types. On SDK 34 and later, a tile must pass a one-shot immutable PendingIntent to
            // startActivityAndCollapse, while earlier SDKs from N take the intent itself. Launch
            // failures are ignored.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && (((Object) from) instanceof TileService)) {
                if (AppHelper.isSdkAtLeast(34)) {
                    PendingIntent pi = PendingIntent.getActivity(from, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    ((TileService) (Object) from).startActivityAndCollapse(pi);
                }
                else {
                    ((TileService) (Object) from).startActivityAndCollapse(intent);
                }
            }
            else {
                from.startActivity(intent);
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Only the alpha byte differs between the themes: 0x10 gray for light and 0x20 gray for dark.
     */
    public static int getTabColor() {
        if (tabColor == null) {
            if (isLightTheme()) {
                tabColor = 0x10808080;
            }
            else {
                tabColor = 0x20808080;
            }
        }
        return tabColor;
    }

    /**
     * Must receive the same connection that bindServiceSafe bound through the application context;
     * failures are logged and not thrown.
     */
    public static void unbindServiceSafe(Context context, final ServiceConnection conn) {
        try {
            context.getApplicationContext().unbindService(conn);
        }
        catch (Exception ignored) {
            Log.e("3c.services", "Failed to unbind to service " + conn, ignored);
        }
    }

    /**
     * Returns the global (external) backup path.
     *
     * @return the path
     */
    public static String getBackupLocation() {
        Context context = lib3c_root.getContext();
        String location = getPreferences().getString(context.getString(R.string.PREFSKEY_BACKUP_LOCATION), null, false);
        if (location != null) {
            if (!location.endsWith("/")) {
                location += "/";
                setBackupLocation(context, location);
            }
            return location;
        }

        // else compute & store
        String backupDir = StorageLocator.getStorageRoot(context).getPath() + "/backups";
        File oldBackupDir = new File(getDataDirectory(context) + "/backups");
        if (!oldBackupDir.getPath().endsWith("/Android/data/" + context.getPackageName() + "/backups")) {
            backupDir = oldBackupDir.getPath();
        }
        else if (oldBackupDir.exists()) {
            String oldPath = oldBackupDir.getPath();
            String newPath = oldBackupDir.getPath();
            new ShellCommand("mv " + oldPath + " " + backupDir + "\n" +
                    "mv " + newPath + "/* " + backupDir + "/\n").runAndWait(15000);
        }
        if (!backupDir.endsWith("/")) backupDir += "/";

        // save new settings
        setBackupLocation(context, backupDir);
        return backupDir;
    }

    /**
     * Get the size for the default font
     *
     * @return float size or default if failed
     */
    public static float getFontSize() {
        // The font size is resolved once and cached; changing the preference has no effect until
        // fontSize is set to null.
        if (fontSize != null) return fontSize;

        Context context = lib3c_root.getContext();
        String setting = getPreferences().getString(context.getString(R.string.PREFSKEY_FONT_SIZE), context.getString(R.string.prefs_font_size_default), false);
        fontSize = parseFontSize(setting);

        return fontSize;
    }

    /**
     * Setting codes map to sizes: 0→12, 1→14, 2→16, 3→18, 4→20, 5→25, 6→30. Any other number, and
     * any text that fails to parse, gives 16.
     */
    public static float parseFontSize(String value) {
        float size = 16.0f;
        try {
            int s = Integer.parseInt(value);
            switch (s) {
                case 0:
                    size = 12.0f;
                    break;

                case 1:
                    size = 14.0f;
                    break;
                default:
                case 2:
                    // default looks OK
                    break;

                case 3:
                    size = 18.0f;
                    break;

                case 4:
                    size = 20.0f;
                    break;

                case 5:
                    size = 25.0f;
                    break;

                case 6:
                    size = 30.0f;
                    break;
            }
        }
        catch (Exception e) {
        }

        return size;
    }

    /**
     * Tab names are stored joined by "|". An empty value is handled first, because splitString("")
     * would return one empty name instead of none.
     */
    public static String[] getHiddenNetTabs() {
        String value = AppHelper.getPreferences().getString("ui.hidden.tabs.net", "", false);
        if (value.length() == 0) {
            return new String[0];
        }
        return AppHelper.splitString(value, '|');
    }

    /**
     * @return true if user chose the second icon theme in the preferences
     */
    public static boolean usesIconThemeSetTwo() {
        if (iconThemeSetTwo == null) {
            Context context = lib3c_root.getContext();
            String iconTheme = getPreferences().getString(context.getString(R.string.PREFSKEY_ICON_THEME), context.getString(R.string.prefs_default_icon_theme), false);
            iconThemeSetTwo = iconTheme.equals("3") || iconTheme.equals("4");
        }
        return iconThemeSetTwo;
    }

    /**
     * Same resolution as getSystemColor: cached field, stored string with a nonzero alpha byte,
     * then a cached theme default.
     */
    public static int getKernelColor() {
        if (kernelColor != null) {
            return kernelColor;
        }
        try {
            Context context = lib3c_root.getContext();
            String color = getPreferences().getString(context.getString(R.string.PREFSKEY_KERNEL_COLOR), null, false);
            if (color != null) {
                int c = Color.parseColor(color);
                if ((c & 0xFF000000) != 0) {
                    kernelColor = c;
                    return c;
                }
            }
        }
        catch (Exception ignored) {
        }
        kernelColor = isLightTheme() ? 0xFF2DAD00 : 0xFF00FF00;
        return kernelColor;
    }

    /**
     * Only the first call reads the configuration; loadLanguage fills the language field, so later
     * calls return it without a context lookup.
     */
    public static String getLanguage2(Context context) {
        if (language == null) {
            Configuration config = context.getResources().getConfiguration();
            return loadLanguage(context, config);
        }
        return language;
    }

    /**
     * Returns if the light theme is selected in the preferences.
     *
     * @return true if using the light theme
     */
    public static boolean isLightTheme() {
        if (lightTheme == null) {
            int setting = getThemeSetting();
            if (setting == -1) {
                Context context = lib3c_root.getContext();
                lightTheme = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO;
            }
            else {
                lightTheme = setting != 0;
            }
        }
        return lightTheme;
    }

    /**
     * -2 marks a missing setting. In that case a legacy boolean "lightTheme" value is migrated to
     * 1 or 0 when present. Otherwise the default is -1 (follow the system) on Android Q and later,
     * and 1 before Q. The chosen value is written back with apply, so the migration runs only
     * once, and the lightTheme cache is updated to match.
     */
    public static int getThemeSetting() {
        Context context = lib3c_root.getContext();

        String key = context.getString(R.string.PREFSKEY_LIGHT_THEME);
        int prefInt = AppHelper.getIntPref(-2, key);
        if (prefInt == -2) {
            if (AppHelper.getPreferences().values.containsKey("lightTheme")) {
                boolean lightTheme = AppHelper.getPreferences().getBoolean("lightTheme", true);
                prefInt = lightTheme ? 1 : 0;

                // keep the cached value in line with the migrated setting
                AppHelper.lightTheme = lightTheme;
            }
            else {
                if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.Q)) {
                    AppHelper.lightTheme = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO;
                    prefInt = -1;   // new "follow system" default
                }
                else {
                    AppHelper.lightTheme = true;
                    prefInt = 1;    // old theme default
                }
            }
            PreferenceEditor editor = newEditor();
            editor.putInt(key, prefInt);
            editor.apply();
        }
        return prefInt;
    }

    /**
     * Theme codes "1" and "4" count as set one, and the result is cached.
     */
    public static boolean usesIconThemeSetOne() {
        if (iconThemeSetOne == null) {
            Context context = lib3c_root.getContext();
            String iconTheme = getPreferences().getString(context.getString(R.string.PREFSKEY_ICON_THEME), context.getString(R.string.prefs_default_icon_theme), false);
            iconThemeSetOne = iconTheme.equals("1") || iconTheme.equals("4");
        }
        return iconThemeSetOne;
    }

    /**
     * Returns the notification shortcut
     *
     * @param context the context to use
     * @return the notification shortcut
     */
    public static int getNotificationShortcut(Context context) {
        // Returns -1 when no notification shortcut has been stored.
        return getPreferences().getInt(context.getString(R.string.PREFSKEY_NOTIFICATION_SHORTCUT), -1);
    }

    /**
     * Reads the preference on every call with no cache; only code "0" is the default theme.
     */
    public static boolean usesDefaultIconTheme(Context context) {
        String iconTheme = getPreferences().getString(context.getString(R.string.PREFSKEY_ICON_THEME), context.getString(R.string.prefs_default_icon_theme), false);
        return (iconTheme.equals("0"));
    }

    /**
     * Reverses escapeShell: each escaped character loses its backslash first, and doubled
     * backslashes are collapsed last, mirroring escapeShell, which doubles them first.
     */
    public static String unescapeShell(String cmd) {
        // the order of these is important
        cmd = cmd.replace("\\:", ":");
        cmd = cmd.replace("\\$", "$");
        cmd = cmd.replace("\\ ", " ");
        cmd = cmd.replace("\\&", "&");
        cmd = cmd.replace("\\)", ")");
        cmd = cmd.replace("\\(", "(");
        cmd = cmd.replace("\\*", "*");
        cmd = cmd.replace("\\\t", "\t");
        cmd = cmd.replace("\\'", "'");

        return cmd.replace("\\\\", "\\"); //  the order of this line is important
    }

    /**
     * A stored secondary location without a trailing slash gets one, and the fixed value is
     * written back before it is returned.
     */
    public static String getSecondaryBackupLocation() {
        Context context = lib3c_root.getContext();
        String location = getPreferences().getString(context.getString(R.string.PREFSKEY_SECONDARY_BACKUP_LOCATION), null, false);
        if (location != null) {
            if (!location.endsWith("/")) {
                location += "/";
                PreferenceEditor editor = newEditor();
                editor.putCached(context.getString(R.string.PREFSKEY_SECONDARY_BACKUP_LOCATION), location);
                commitEditor(editor);
                return location;
            }
            return location;
        }

        return getPreferences().getString(context.getString(R.string.PREFSKEY_SECONDARY_BACKUP_LOCATION), null, false);
    }

    /**
     * Synchronized so that concurrent first calls build only one store; unlike initPreferences, it
     * uses whatever context lib3c_root returns.
     */
    public static synchronized PrefsStore getPreferences() {
        if (preferences == null) {
            final Context context = lib3c_root.getContext();
            preferences = new PrefsStore(context);
        }
        return preferences;
    }
}
