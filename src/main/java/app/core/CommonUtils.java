package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import ccc71.nm.R;
import lib3c.lib3c_root;

/**
 * Static helpers shared by the app: toasts, colours, processes, network state, DNS and VPN tether
 * settings, and the app's signature.
 */
public final class CommonUtils {
    public static boolean stopRequested = false;
    public static boolean errorOccurred = false;
    public static boolean rootChecked = false;
    public static boolean networkChecked = false;

    private CommonUtils() {
    }

    public static void showToast(final Context context, final String text) {
        if (context == null || text == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the store page of packageName; newTask starts it in its own task.
     */
    public static void launchPlayStore(Context context, String packageName, boolean newTask) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse(context.getString(R.string.text_store_url) + packageName));
        if (newTask) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("3c.ui", "Failed to open store page of " + packageName, e);
            showToastRes(context, R.string.text_op_failed);
        }
    }

    public static void showToastRes(Context context, int resId) {
        if (context == null) return;
        showToast(context, context.getString(resId));
    }

    public static void showMessage(View view, int resId) {
        if (view == null) return;
        showToastRes(view.getContext(), resId);
    }

    public static int getColorCompat(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(resId);
        }
        return context.getResources().getColor(resId);
    }

    public static int getSendColor(Context context) {
        return getColorPref(context, R.string.PREFSKEY_SEND_COLOR, 0xFFFF4444);
    }

    public static int getReceiveColor(Context context) {
        return getColorPref(context, R.string.PREFSKEY_RECV_COLOR, 0xFF99CC00);
    }

    private static int getColorPref(Context context, int keyId, int defaultColor) {
        try {
            String value = AppHelper.getPreferences().getString(context.getString(keyId), null, false);
            if (value != null) return Color.parseColor(value);
        } catch (Exception e) {
            Log.w("3c.ui", "Invalid colour setting", e);
        }
        return defaultColor;
    }

    public static byte[] decodeBase64(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) throw new NullPointerException("null reference");
        return value;
    }

    public static <T> T checkNotNullMessage(T value, Object message) {
        if (value == null) throw new NullPointerException(String.valueOf(message));
        return value;
    }

    /**
     * Starts a process from a command line (words split on spaces, single quotes group words).
     *
     * @return the process (process), its stdin (target), stderr (intent) and stdout (stream)
     */
    public static ProcessHolder execProcess(String commandLine) throws java.io.IOException {
        ArrayList<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (char c : commandLine.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
                if (word == null) word = new StringBuilder();
            } else if (c == ' ' && !quoted) {
                if (word != null) words.add(word.toString());
                word = null;
            } else {
                if (word == null) word = new StringBuilder();
                word.append(c);
            }
        }
        if (word != null) words.add(word.toString());
        Process process = new ProcessBuilder(words).start();
        return new ProcessHolder(process, process.getOutputStream(), process.getErrorStream(), process.getInputStream());
    }

    /** The IPv4 address of a network interface, or null when it has none or does not exist. */
    public static String getInterfaceAddress(String name) {
        try {
            NetworkInterface nif = NetworkInterface.getByName(name);
            if (nif == null) return null;
            Enumeration<InetAddress> addresses = nif.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                if (address instanceof Inet4Address) return address.getHostAddress();
            }
        } catch (Exception e) {
            Log.w("3c.network", "Cannot read interface " + name, e);
        }
        return null;
    }

    public static DnsPreferences getDnsSettings() {
        return new DnsPreferences(AppHelper.getPreferences().getString("dns", null, false));
    }

    public static ConfigState getVpnTether() {
        return new ConfigState(AppHelper.getPreferences().getString("vpn_tether", null, false));
    }

    /** Day of the month the mobile data plan starts (1 to 31). */
    public static int getMobilePlanStartDay(Context context) {
        int day = AppHelper.getPreferences().getInt(context.getString(R.string.PREFSKEY_DATA_PLAN_START_DAY), 1);
        return Math.max(1, Math.min(31, day));
    }

    /** One TelephonyManager per active SIM, or the default one when subscriptions can't be read. */
    public static TelephonyManager[] getPhoneManagers(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) return new TelephonyManager[0];
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                List<SubscriptionInfo> subscriptions = sm != null ? sm.getActiveSubscriptionInfoList() : null;
                if (subscriptions != null && !subscriptions.isEmpty()) {
                    TelephonyManager[] managers = new TelephonyManager[subscriptions.size()];
                    for (int i = 0; i < managers.length; i++) {
                        managers[i] = tm.createForSubscriptionId(subscriptions.get(i).getSubscriptionId());
                    }
                    return managers;
                }
            } catch (SecurityException e) {
                Log.w("3c.network", "No access to subscriptions: " + e.getMessage());
            }
        }
        return new TelephonyManager[] { tm };
    }

    public static void setWifiState(Context context, boolean enable) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null && !wm.setWifiEnabled(enable) && lib3c_root.rootAvailable) {
            // apps targeting API 29+ may not switch Wi-Fi themselves
            lib3c_root.runCommand("svc wifi " + (enable ? "enable" : "disable"), true);
        }
    }

    public static boolean isMobileDataEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) return false;
        try {
            return Build.VERSION.SDK_INT >= 26 ? tm.isDataEnabled() : tm.getDataState() == TelephonyManager.DATA_CONNECTED;
        } catch (SecurityException e) {
            return tm.getDataState() == TelephonyManager.DATA_CONNECTED;
        }
    }

    /** Whether the app's package is installed and enabled. */
    public static boolean isEnabled(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).enabled;
        } catch (Exception e) {
            return false;
        }
    }

    private static Signature[] getSignatures(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        return info.signatures;
    }

    /** SHA-256 of a package's first signing certificate as hex, or null. */
    public static String getSignature(Context context, String packageName) {
        try {
            Signature[] signatures = getSignatures(context, packageName);
            if (signatures == null || signatures.length == 0) return null;
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the sources of the request into a ZIP archive (its stream, document or file), each
     * source under its own name, leaving out the exclusions.
     * @return true when every source was archived
     */
    public static boolean createZipArchive(Context context, CompletionCallback request, ProgressTask task) {
        java.util.HashSet<String> excluded = new java.util.HashSet<>();
        for (FileHandle exclusion : request.exclusions) excluded.add(new java.io.File(exclusion.getPath()).getAbsolutePath());
        try {
            java.io.OutputStream out = request.stream;
            if (out == null && request.targetDocument != null) out = request.targetDocument.openOutputStream();
            if (out == null) out = new java.io.FileOutputStream(request.root.getPath(), request.append);
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.BufferedOutputStream(out));
            try {
                for (FileHandle source : request.sources) {
                    if (request.cancelled || (task != null && task.isCancelled())) return false;
                    java.io.File file = new java.io.File(source.getPath());
                    addToZip(zip, file, file.getName(), excluded);
                }
            } finally {
                zip.close();
            }
            return true;
        } catch (Exception e) {
            Log.e("3c.ui", "Failed to create ZIP archive", e);
            return false;
        }
    }

    private static void addToZip(java.util.zip.ZipOutputStream zip, java.io.File file, String name, java.util.HashSet<String> excluded) throws java.io.IOException {
        if (excluded.contains(file.getAbsolutePath()) || !file.exists()) return;
        if (file.isDirectory()) {
            zip.putNextEntry(new java.util.zip.ZipEntry(name + "/"));
            zip.closeEntry();
            java.io.File[] children = file.listFiles();
            if (children == null) return;
            for (java.io.File child : children) addToZip(zip, child, name + "/" + child.getName(), excluded);
        } else {
            zip.putNextEntry(new java.util.zip.ZipEntry(name));
            java.io.FileInputStream in = new java.io.FileInputStream(file);
            try {
                byte[] buffer = new byte[65536];
                int size;
                while ((size = in.read(buffer)) != -1) zip.write(buffer, 0, size);
            } finally {
                in.close();
            }
            zip.closeEntry();
        }
    }

    /**
     * True when the app carries a signing certificate and none is the Android debug certificate.
     */
    public static boolean verifySignature(Context context) {
        try {
            Signature[] signatures = getSignatures(context, context.getPackageName());
            if (signatures == null || signatures.length == 0) return false;
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (Signature signature : signatures) {
                X509Certificate cert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                if (cert.getSubjectX500Principal().getName().contains("CN=Android Debug")) return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
