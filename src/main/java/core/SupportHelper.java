package core;

import android.content.Context;
import android.graphics.Color;

import app.core.CommonUtils;
import app.core.ConfigState;
import app.core.DnsPreferences;

/**
 * The CommonUtils helpers under the name some callers use, and the colour shift of the gradients.
 */
public final class SupportHelper {
    private SupportHelper() {
    }

    /** Subtracts amount from each RGB channel (clamped to 0..255) and sets the alpha. */
    public static int darkenColor(int color, int amount, int alpha) {
        return Color.argb(alpha, clamp(Color.red(color) - amount), clamp(Color.green(color) - amount), clamp(Color.blue(color) - amount));
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    public static DnsPreferences getDnsSettings() {
        return CommonUtils.getDnsSettings();
    }

    public static ConfigState getVpnTether() {
        return CommonUtils.getVpnTether();
    }

    public static int getSendColor(Context context) {
        return CommonUtils.getSendColor(context);
    }

    public static int getReceiveColor(Context context) {
        return CommonUtils.getReceiveColor(context);
    }

    public static boolean verifySignature(Context context) {
        return CommonUtils.verifySignature(context);
    }

    public static boolean isEnabled(Context context) {
        return CommonUtils.isEnabled(context);
    }

    public static String getSignature(Context context, String packageName) {
        return CommonUtils.getSignature(context, packageName);
    }

    public static void showToast(Context context, int resId) {
        CommonUtils.showToastRes(context, resId);
    }

    public static void showToastRes(Context context, int resId) {
        CommonUtils.showToastRes(context, resId);
    }
}
