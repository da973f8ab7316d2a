/*
 * Gathers app-wide helpers: cached device-feature checks kept in top-level nullable fields, the
 * stored format for notification icon mappings, permission and usage-access prompts, launching an
 * app manager screen, rounded and tinted drawables, UID labels, root-backed file reads,
 * system-property parsing, and coroutine and channel plumbing. Each feature check fills its cached
 * Boolean on its first call and reuses it afterwards, so the answer stays fixed for the life of
 * the process. saveNotifPackages writes one preference string as "names=ids", with each side
 * space-separated. loadNotifEntries, getNotifPackages and hasCustomNotifIcons read that same
 * string back. runRootFirstLine and readRootLines both read through lib3c_root, and readRootInt
 * builds on runRootFirstLine.
 */
@file:JvmName("DrawableUtils")

package app.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.util.Log
import androidx.fragment.app.Fragment
import ccc71.nm.R
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import lib3c.lib3c_root

/**
 * Filled by isWatchDevice on its first call; null means the feature has not been queried yet.
 */
@JvmField var isWatch: Boolean? = null
/**
 * Filled by isCnGoogleDevice on its first call; null means not yet queried.
 */
@JvmField var hasCnGoogle: Boolean? = null
/**
 * Filled by hasGoogleServicesUpdaterFeature on its first call; null means not yet queried.
 */
@JvmField var hasGoogleServicesUpdater: Boolean? = null
@JvmField var cachedFeatureA: Boolean? = null
@JvmField var cachedFeatureB: Boolean? = null
@JvmField var cachedFeatureC: Boolean? = null
/**
 * handleUriGrant delivers a uri result to this handler at most once and then clears it, so a
 * later result with no new callback only logs or does nothing.
 */
@JvmField var folderPickHandler: BaseTask? = null
@JvmField var debugProcess: ProcessHolder? = null
@JvmField var defaultIcon: Drawable? = null
@JvmField val smallPool = FixedBuffer(7)
@JvmField val largePool = FixedBuffer(26)

/**
 * Returns true when there is no usable activity (null or finishing), because no prompt can be
 * shown, and also when usage access is already held. Otherwise it builds a ConfirmDialog for
 * GRANT_USAGE and returns false. With requireExplicitConsent set, it returns false at once when
 * ConfirmDialog.isDismissed reports GRANT_USAGE, and any new dialog is created with allowDismiss
 * set.
 */
@JvmName("requestUsageAccess")
public fun checkUsageStatsPermission(activity: Activity?, requireExplicitConsent: Boolean): Boolean {
 if (activity != null && !activity.isFinishing) {
 if (requireExplicitConsent && ConfirmDialog.isDismissed(ActionType.GRANT_USAGE)) return false

 if (!AppInfoUtils.hasUsageStatsAccess(activity.applicationContext)) {
 val message = activity.getString(R.string.text_requires_usage_stats)
 val dialog = ConfirmDialog(activity, ActionType.GRANT_USAGE, message, DialogClickListener(activity, 0), true)
 if (requireExplicitConsent) dialog.allowDismiss = true
 return false
 }
 }
 return true
}

/**
 * Encodes the list by position as "names=ids". For example, mappings (a,3) and (b,5) give "a b=3
 * 5", and an empty list stores "=". loadNotifEntries pairs names with ids by index, so both sides
 * must keep the same order.
 */
@JvmName("saveIconMappings")
public fun saveNotifPackages(context: Context, packages: ArrayList<IconMapping>) {
 val packageNames = StringBuilder(100)
 val shortcutIds = StringBuilder(100)
 for (i in 0 until packages.size) {
 val mapping = packages[i]
 packageNames.append(mapping.packageName).append(" ")
 shortcutIds.append(mapping.shortcutId).append(" ")
 }
 // The trim removes the trailing separator space that the loop leaves after the last item.
 val prefsValue = "${packageNames.toString().trim { it <= ' ' }}=${shortcutIds.toString().trim { it <= ' ' }}"

 val editor = AppHelper.newEditor()
 // This is the same key that loadNotifEntries and hasCustomNotifIcons read.
 editor.putString(context.getString(R.string.PREFSKEY_NOTIF_PACKAGE), prefsValue)
 AppHelper.commitEditor(editor)
}

/**
 * Moves the calendar to midnight of the same day in its own time zone, and does nothing for null.
 * HOUR_OF_DAY is used instead of HOUR so that the AM/PM field does not matter.
 */
@JvmName("normalizeCalendar")
public fun clearTimeOfDay(calendar: Calendar?) {
 calendar?.run {
 set(Calendar.HOUR_OF_DAY, 0)
 set(Calendar.MINUTE, 0)
 set(Calendar.SECOND, 0)
 set(Calendar.MILLISECOND, 0)
 }
}

/**
 * Accepts an Activity or a Fragment. Any other value, or a Fragment not attached to an activity,
 * only logs an error. It first targets the manager activity class bundled in this app. If that
 * class is missing, it targets the same class name inside LogTags.appManagerPackage, and if that
 * package is not installed it shows AppActionsDialog for packageName instead.
 */
fun startAppManager(packageName: String?, contextOrFragment: Any?) {
 var context: Context? = null
 var activity: Activity? = null
 val fragment: Fragment?
 val applicationContext: Context?

 if (contextOrFragment is Activity) {
 fragment = null
 activity = contextOrFragment
 context = contextOrFragment
 applicationContext = context.applicationContext
 } else if (contextOrFragment is Fragment) {
 fragment = contextOrFragment
 activity = fragment.activity
 context = activity
 applicationContext = activity?.applicationContext
 } else {
 fragment = null
 applicationContext = null
 }

 // context stays null for unsupported arguments and for a detached Fragment, whose activity is
 // null.
 if (context == null || applicationContext == null) {
 Log.e("3c.ui", "Cannot start manage app, no activity or fragment", IllegalArgumentException("requires fragment or activity"))
 } else {
 val managerIntent = Intent("lib3c.manage_app")
 try {
 managerIntent.setClass(applicationContext, Class.forName("lib3c.app.app_manager.activities.manage_apps"))
 } catch (e: ClassNotFoundException) {
 val managerPackage = LogTags.appManagerPackage
 if (AppInfoUtils.getApplicationInfo2(applicationContext, managerPackage) == null) {
 AppActionsDialog(activity, packageName).show()
 return
 }
 managerIntent.setClassName(managerPackage, "lib3c.app.app_manager.activities.manage_apps")
 }
 managerIntent.putExtra("lib3c.process", packageName)
 managerIntent.putExtra("lib3c.show.open", true)
 // Passes the caller's class name along with the package to show and the show-open flag.
 managerIntent.putExtra("lib3c.calling", context.javaClass.name)
 try {
 // When a Fragment is given, the launch goes through it, so its own onActivityResult receives
 // request code 100.
 if (fragment != null) {
 fragment.startActivityForResult(managerIntent, 100)
 } else {
 activity!!.startActivityForResult(managerIntent, 100)
 }
 } catch (e: Exception) {
 ConfirmDialog(activity, applicationContext.getString(R.string.text_install_feature, "3C App Manager"), BackupListener(applicationContext, 17), true)
 }
 }
}

/**
 * Returns defaultValue when the property is absent or reading it throws SecurityException. A
 * present value must parse as a Long and lie within min..max inclusive, or IllegalStateException
 * is thrown. For example, with min 1 and max 10, "5" gives 5, while "abc" or "20" throws.
 * defaultValue itself is not range-checked.
 */
@JvmName("readSystemProperty")
public fun getLongProperty(defaultValue: Long, min: Long, max: Long, key: String?): Long {
    val value = try {
        System.getProperty(key)
    } catch (e: SecurityException) {
        null
    }
    if (value == null) {
        return defaultValue
    }
    val longValue = value.toLongOrNull() ?: throw IllegalStateException("System property '$key' has unrecognized value '$value'")
    if (longValue in min..max) {
        return longValue
    }
    throw IllegalStateException("System property '$key' should be in range $min..$max, but is '$longValue'")
}

/**
 * min and max are Ints, so a value that passes the range check always fits in an Int and toInt
 * cannot truncate it.
 */
public fun getIntProperty(key: String, defaultValue: Int, min: Int = 1, max: Int = Int.MAX_VALUE): Int =
    getLongProperty(defaultValue.toLong(), min.toLong(), max.toLong(), key).toInt()

public fun isCnGoogleDevice(context: Context): Boolean {
    // The check is not synchronized. Concurrent first calls may each query the package manager,
    // but they store the same value, and later calls ignore context.
    if (hasCnGoogle == null) {
        hasCnGoogle = context.packageManager.hasSystemFeature("cn.google")
    }
    return hasCnGoogle!!
}

/**
 * Rejects zero and negative levels; 1 is the smallest accepted value.
 */
public fun checkParallelism(parallelism: Int) {
    if (parallelism < 1) {
        val message = "Expected positive parallelism level, but got $parallelism"
        throw IllegalArgumentException(message)
    }
}

/**
 * Any exception, such as an unknown resource id, becomes null, so callers must handle a missing
 * drawable, as getTintedDrawable does.
 */
public fun getDrawableSafe(context: Context, resourceId: Int): Drawable? {
    return try {
        context.getDrawable(resourceId)
    } catch (e: Exception) {
        null
    }
}

public fun formatMonthYear(context: Context, calendar: Calendar): String {
    // Calendar.MONTH is zero-based and is used directly as the array index, so a date in March
    // reads index 2 and the array needs twelve entries.
    val monthName = context.resources.getStringArray(R.array.material_calendar_months_array)[calendar.get(Calendar.MONTH)]
    val year = calendar.get(Calendar.YEAR)
    return "$monthName  $year"
}

public fun getDrawable(context: Context, resourceId: Int): Drawable? = getDrawableSafe(context, resourceId)

public fun getUidNames(context: Context, uid: Int): Array<String> = getUidLabel(context, uid)

/**
 * Returns a pair [label, package]. For UIDs with no packages, it gives a fixed label in both
 * slots, except "Wi-Fi" for 1010 and the Android OS label with "android" for unlisted UIDs. For
 * UIDs shared by several packages, it uses the first package with a resolvable shared-user label.
 * For a single package, it uses that package's application label.
 */
public fun getUidLabel(context: Context, uid: Int): Array<String> {
    val packageManager = context.packageManager
    val packagesForUid = packageManager.getPackagesForUid(uid)
    
    if (packagesForUid == null) {
        val resourceId = when (uid) {
            0 -> R.string.uid_name_root
            1 -> R.string.uid_name_daemon
            2 -> R.string.uid_name_bin
            1000 -> R.string.text_system
            1001 -> R.string.uid_name_telephony
            1002 -> R.string.uid_name_bluetooth
            1003 -> R.string.text_graphics
            1004 -> R.string.uid_name_input
            1005 -> R.string.text_audio
            1006 -> R.string.uid_name_camera
            1007, 1036 -> R.string.uid_name_log
            1008 -> R.string.uid_name_compass
            1009 -> R.string.uid_name_mount
            1010 -> return arrayOf("Wi-Fi", "Wi-Fi")
            1011 -> R.string.uid_name_adb
            1012 -> R.string.text_install
            1013, 1023 -> R.string.uid_name_media
            1014 -> R.string.uid_name_dhcp
            1015 -> R.string.uid_name_extrw
            1016 -> R.string.uid_name_vpn
            1017 -> R.string.uid_name_keystore
            1018 -> R.string.uid_name_usb
            1019, 1026, 1031 -> R.string.uid_name_drm
            1020, 1051 -> R.string.uid_name_dns
            1021 -> R.string.uid_name_gps
            1024 -> R.string.uid_name_mtp
            1027 -> R.string.uid_name_nfc
            1028 -> R.string.uid_name_extr
            1033, 1034, 1035 -> R.string.uid_name_extmedia
            1052 -> R.string.uid_name_dns_tether
            2000 -> R.string.uid_name_shell
            2001 -> R.string.uid_name_cache
            2002 -> R.string.uid_name_diagnostic
            9999 -> R.string.uid_name_kernel
            else -> return arrayOf(context.getString(R.string.uid_name_android_os), "android")
        }
        val label = context.getString(resourceId)
        return arrayOf(label, label)
    }

    // Several packages share this UID, or the array is empty. If none of them yields a shared-user
    // label, the result is "UID" with an empty package name.
    if (packagesForUid.size != 1) {
        var mostCommonPackage = ""
        var mostCommonName = "UID"
        for (pkg in packagesForUid) {
            try {
                val packageInfo = packageManager.getPackageInfo(pkg, 0)
                val sharedUserLabel = packageInfo.sharedUserLabel
                if (sharedUserLabel != 0) {
                    val textLabel = packageManager.getText(pkg, sharedUserLabel, packageInfo.applicationInfo)
                    if (textLabel != null) {
                        mostCommonName = textLabel.toString()
                        mostCommonPackage = packageInfo.packageName
                        break
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
            }
        }
        return arrayOf(mostCommonName, mostCommonPackage)
    }

    // Exactly one package owns the UID. If its label cannot be loaded, the package name is used as
    // the label.
    val selectedPackage = packagesForUid[0]
    val finalPkg = context.packageManager
    val name = try {
        finalPkg.getApplicationInfo(selectedPackage, 0).loadLabel(finalPkg).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        selectedPackage
    }
    return arrayOf(name, selectedPackage)
}

@JvmName("getNotificationRefreshRate")
public fun notificationsGetRefreshRate(context: Context): Int {
    // The rate is stored as a string with default "10". A stored value that is not a number makes
    // parseInt throw NumberFormatException.
    return Integer.parseInt(AppHelper.getPreferences().getString(context.getString(R.string.PREFSKEY_NOTIFICATION_REFRESH_RATE), "10", false))
}

@JvmName("getNotificationStandbyRate")
public fun notifGetStandbyRate(context: Context): Int {
    // Same string storage as the refresh rate, with default "0"; a value that is not a number
    // throws NumberFormatException.
    return Integer.parseInt(AppHelper.getPreferences().getString(context.getString(R.string.PREFSKEY_NOTIFICATION_STANDBY_RATE), "0", false))
}

/**
 * Stacks two rounded rectangles with 15-pixel corners. The back layer uses bgColor shifted by
 * ColorHelper.shiftColor, +80 when getLightnessAlt is true and -80 otherwise. The front layer uses
 * bgColor itself. The front is inset one pixel more on every side, so the shifted color shows as a
 * one-pixel border.
 */
public fun createRoundedLayer(bgColor: Int, alpha: Int, inset: Int): LayerDrawable {
    val radius = 15f
    val outerRadii = kotlin.floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
    val roundRect = RoundRectShape(outerRadii, null, outerRadii)

    val fillDrawable = ShapeDrawable(roundRect)
    fillDrawable.paint.color = bgColor
    fillDrawable.alpha = alpha

    val isDark = AppHelper.isLightTheme()
    val factor = if (isDark) 80 else -80
    val mixedColor = ColorHelper.shiftColor(bgColor, factor, 0)
    
    val strokeDrawable = ShapeDrawable(roundRect)
    strokeDrawable.paint.color = mixedColor
    strokeDrawable.alpha = alpha

    val layers = kotlin.arrayOf(strokeDrawable, fillDrawable)
    val layerDrawable = LayerDrawable(layers)
    // Both layers take the vertical inset. For example, inset 4 gives the back layer (0,4,0,4) and
    // the front layer (1,5,1,5) as left, top, right, bottom.
    layerDrawable.setLayerInset(0, 0, inset, 0, inset)
    layerDrawable.setLayerInset(1, 1, inset + 1, 1, inset + 1)
    return layerDrawable
}

@JvmName("getBarBackground")
public fun createIconBackground(color: Int): LayerDrawable {
    // When getLightnessAlt is false, each RGB channel is halved and alpha is forced opaque. For
    // example, 0x80C8641E becomes opaque (100,50,15).
    return if (AppHelper.isLightTheme()) {
        createRoundedLayer(color, 255, 0)
    } else {
        val darkColor = Color.argb(255, Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2)
        createRoundedLayer(darkColor, 255, 0)
    }
}

/**
 * The same halving as createIconBackground, applied in the opposite getLightnessAlt case.
 */
@JvmName("getBarDrawable")
public fun createLightIconBackground(color: Int): LayerDrawable {
    return if (AppHelper.isLightTheme()) {
        val darkColor = Color.argb(255, Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2)
        createRoundedLayer(darkColor, 255, 0)
    } else {
        createRoundedLayer(color, 255, 0)
    }
}

public fun getNotifPackages(context: Context): ArrayList<IconMapping> {
    val packages = loadNotifEntries(context)
    // Walks backwards so that removeAt does not shift the indices still to be visited.
    for (i in packages.size - 1 downTo 0) {
        if (packages[i].packageName.startsWith("ccc71.bmw.icons.") || packages[i].packageName.startsWith("battery_")) {
            packages.removeAt(i)
        }
    }
    return packages
}

/**
 * Draws the drawable at its intrinsic size into a new ARGB bitmap through a color matrix. The
 * matrix drops the source RGB, writes tintColor's RGB into every pixel, and keeps the source
 * alpha, so only the shape's alpha mask survives. The tint's own alpha is ignored. An unknown
 * resource yields an empty BitmapDrawable.
 */
public fun getTintedDrawable(context: Context, resourceId: Int, tintColor: Int): BitmapDrawable {
    val originalDrawable = getDrawableSafe(context, resourceId) ?: return BitmapDrawable()
    
    val bitmap = Bitmap.createBitmap(originalDrawable.intrinsicWidth, originalDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    
    val r = Color.red(tintColor).toFloat()
    val g = Color.green(tintColor).toFloat()
    val b = Color.blue(tintColor).toFloat()
    
    val colorMatrix = kotlin.floatArrayOf(
        0f, 0f, 0f, 0f, r,
        0f, 0f, 0f, 0f, g,
        0f, 0f, 0f, 0f, b,
        0f, 0f, 0f, 1f, 0f
    )
    
    originalDrawable.setBounds(0, 0, originalDrawable.intrinsicWidth, originalDrawable.intrinsicHeight)
    originalDrawable.colorFilter = ColorMatrixColorFilter(colorMatrix)
    originalDrawable.draw(canvas)
    // The filter is removed again after drawing, so the drawable instance is not left tinted.
    originalDrawable.colorFilter = null
    
    return BitmapDrawable(context.resources, bitmap)
}

/**
 * Does nothing when the result carries no uri, and folderPickHandler is then kept. A resultCode
 * other than 0 takes a persistable grant and delivers the uri to folderPickHandler as a one-element
 * array. A resultCode of 0 logs a warning and delivers null with false. Either way the callback is
 * cleared after delivery.
 */
@JvmName("handleActivityResult")
public fun handleUriGrant(context: Context, resultCode: Int, data: Intent) {
    val uri = data.data
    if (uri != null) {
        if (resultCode != 0) {
            // takePersistableUriPermission accepts only the read and write grant bits, so every
            // other intent flag is masked out here.
            val permFlags = data.flags and (Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.grantUriPermission(context.packageName, uri, data.flags)
            context.contentResolver.takePersistableUriPermission(uri, permFlags)
            val callback = folderPickHandler
            if (callback != null) {
                callback.onResult(arrayOf<Any>(uri), true)
                folderPickHandler = null
            }
        } else {
            Log.w("3c.ui", "Cannot persist grant access on uri " + uri.path + " result " + resultCode + " build " + Build.VERSION.SDK_INT)
            val callback = folderPickHandler
            if (callback != null) {
                callback.onResult(null, false)
                folderPickHandler = null
            }
        }
    }
}

/**
 * The grant counts only if every result is 0, which is PERMISSION_GRANTED. An empty array counts
 * as granted. The callback receives null plus the outcome, and the same outcome is returned.
 */
public fun checkPermissionResults(grantResults: IntArray, callback: PermissionCallback?): Boolean {
    var granted = true
    for (result in grantResults) {
        if (result != 0) {
            granted = false
            break
        }
    }
    callback?.onResult(null, granted)
    return granted
}

public fun hasCustomNotifIcons(context: Context): Boolean {
    AppHelper.getPreferences()
    val packageString = AppHelper.getPreferences().getString(context.getString(R.string.PREFSKEY_NOTIF_PACKAGE), "", false)
    // The substrings are searched across the whole stored string, so a match on either side of the
    // '=' counts.
    return packageString.contains("ccc71.pmw.icons") ||
           packageString.contains("cpu_") ||
           packageString.contains("gpu_") ||
           packageString.contains("memory_") ||
           packageString.contains("sd_") ||
           packageString.contains("net_")
}

public fun hasGoogleServicesUpdaterFeature(context: Context): Boolean {
    if (hasGoogleServicesUpdater == null) {
        val pm = context.packageManager
        // Both features must be present, and the answer is cached after the first call.
        hasGoogleServicesUpdater = pm.hasSystemFeature("com.google.android.feature.services_updater") && pm.hasSystemFeature("cn.google.services")
    }
    return hasGoogleServicesUpdater!!
}

public fun isWatchDevice(context: Context): Boolean {
    val pm = context.packageManager
    // Only the first call queries the package manager; later calls return the cached answer.
    if (isWatch == null) {
        isWatch = pm.hasSystemFeature("android.hardware.type.watch")
    }
    return isWatch!!
}

/**
 * Parses the string written by saveNotifPackages. The part before '=' holds space-separated icon
 * names, and the part after it holds their shortcut ids by position. For example, "a b=3 5" yields
 * (a,3) and (b,5). With no id part, every id is null, parsing fails, and a warning is logged while
 * the mapping keeps its default shortcutId.
 */
@JvmName("loadIconMappings")
public fun loadNotifEntries(context: Context): ArrayList<IconMapping> {
    val result = ArrayList<IconMapping>()
    AppHelper.getPreferences()
    val notifSettings = AppHelper.getPreferences()
    val packageString = notifSettings.getString(context.getString(R.string.PREFSKEY_NOTIF_PACKAGE), "", false)
    
    if (packageString.isNotEmpty()) {
        val splitParts = AppHelper.splitString(packageString, '=')
        // Trailing empty parts are dropped, as with String.split in Java
        val packageNames = (if (splitParts.size >= 1) splitParts[0] else packageString).split(" ").dropLastWhile { it.isEmpty() }
        val shortcutIds: List<String?> = if (splitParts.size >= 2) splitParts[1].split(" ").dropLastWhile { it.isEmpty() } else List(packageNames.size) { null }

        for (i in packageNames.indices) {
            val mapping = IconMapping().apply {
                packageName = packageNames[i]
                if (packageName.isNotEmpty()) {
                    try {
                        shortcutId = Integer.parseInt(shortcutIds[i])
                    } catch (e: Exception) {
                        Log.w("3c.notifications", "Failed to get shortcut id for $packageName id ${shortcutIds[i]}")
                    }
                }
            }
            // Empty names, such as those from doubled spaces, are never added.
            if (mapping.packageName.isNotEmpty()) {
                result.add(mapping)
            }
        }
    }
    return result
}

/**
 * Joins the values with '+' and keeps every position. A null becomes an empty slot, so [1, null,
 * 3] gives "1++3" and an empty array gives "".
 */
@JvmName("formatIntegerArray")
public fun joinIntegers(integers: Array<Int?>): String {
    val builder = StringBuilder()
    for (i in integers.indices) {
        integers[i]?.let { builder.append(it) }
        if (i < integers.size - 1) {
            builder.append('+')
        }
    }
    return builder.toString()
}

/**
 * Same joining as joinIntegers, so [a, null] gives "a+".
 */
@JvmName("formatStringArray")
public fun joinStrings(items: Array<String?>): String {
    val builder = StringBuilder()
    for (index in items.indices) {
        items[index]?.let { builder.append(it) }
        if (index < items.size - 1) {
            builder.append('+')
        }
    }
    return builder.toString()
}

/**
 * Splits a '+' joined value. A single piece that is null, empty or the literal text "null" returns
 * null. Any other input returns the pieces exactly as splitOn produced them.
 */
@JvmName("parseStringArray")
public fun splitPlusValues(input: String): Array<String>? {
    val rawArray = AppHelper.splitString(input, '+')
    if (rawArray.size == 1) {
        val single = rawArray[0]
        if (single == null || single.isEmpty() || rawArray[0] == "null") {
            return null
        }
    }
    return rawArray
}

/**
 * Reads the command's output lines through lib3c_root, with elevation when the device is rooted or
 * privileged. It rejoins them with newlines and returns only the first line. It returns null when
 * nothing was read or the output is empty. Output that starts with a blank line, such as ["",
 * "x"], returns "".
 */
@JvmName("readFile")
public fun runRootFirstLine(command: String): String? {
    val lines = lib3c_root.readLines(command, lib3c_root.isRooted || lib3c_root.isPrivileged)
    val builder = StringBuilder()
    val result = lines?.let {
        for (line in it) {
            builder.append(line).append('\n')
        }
        if (builder.isNotEmpty()) {
            builder.deleteCharAt(builder.length - 1)
        }
        builder.toString()
    }

    if (result == null || result.isEmpty()) {
        return null
    }
    
    val firstLineEnd = result.indexOf('\n')
    return if (firstLineEnd != -1) result.substring(0, firstLineEnd) else result
}

@Suppress("UNCHECKED_CAST")
@JvmName("readLines")
public fun readRootLines(filePath: String): Array<String> {
    // A missing file gives an empty array rather than null.
    if (!lib3c_root.exists(filePath)) {
        return arrayOf()
    }
    // Outside /proc, when chmod is possible, the file is first made mode 666 so that the
    // unprivileged read below can succeed.
    if (!filePath.startsWith("/proc") && lib3c_root.canChmod()) {
        lib3c_root.chmod("666", filePath, lib3c_root.isRooted, false)
    }
    var lines = lib3c_root.readLines(filePath, false)
    // The elevated read is tried only when the plain read returned nothing.
    if (lines == null || lines.isEmpty()) {
        lines = lib3c_root.readLines(filePath, true)
    }
    return if (lines != null && lines.isNotEmpty()) {
        val filteredLines = ArrayList<String>()
        // Blank lines are dropped, so the result holds only non-empty lines.
        for (line in lines as ArrayList<String>) {
            if (line.isNotEmpty()) {
                filteredLines.add(line)
            }
        }
        filteredLines.toTypedArray()
    } else {
        arrayOf()
    }
}

/**
 * Passes filePath to runRootFirstLine and parses the trimmed first line. It returns 0 when nothing
 * is read or the text is not a number, so a real reading of 0 looks the same as a failure.
 */
@JvmName("readInt")
public fun readRootInt(filePath: String): Int {
    var line: String? = null
    try {
        line = runRootFirstLine(filePath)
        if (line != null) {
            return Integer.parseInt(line.trim { it <= ' ' })
        }
    } catch (e: NumberFormatException) {
        Log.e("3c.files", "Cannot parse integer from $line ($filePath)")
    }
    return 0
}

/**
 * Returns true only when every permission is already held, or on API levels below 23. A null
 * activity returns false. Otherwise it starts a request, which reports through reqCode, and
 * returns false. With a non-zero rationale resource, permissions that should show a rationale are
 * listed by label in a ConfirmDialog before any request is made.
 */
@JvmName("requestPermissions")
fun ensurePermissions(activity: Activity?, perms: Array<String>, rationale: Int, reqCode: Int): Boolean {
    if (activity == null) return false
    if (Build.VERSION.SDK_INT < 23) return true

    var allGranted = 1
    for (perm in perms) {
        // The bitwise-and accumulator drops to 0 on the first missing permission and stays 0.
        allGranted = allGranted and if (activity.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED) 1 else 0
    }

    if (allGranted == 0) {
        if (rationale == 0) {
            activity.requestPermissions(perms, reqCode)
        } else {
            var showRationale = activity.getString(R.string.required_permission)
            var requireRequest = 0
            for (permId in perms) {
                if (activity.checkCallingOrSelfPermission(permId) != PackageManager.PERMISSION_GRANTED &&
                    activity.shouldShowRequestPermissionRationale(permId)) {
                    showRationale = "$showRationale\n . "
                    var permLabel = permId
                    try {
                        val permInfo = activity.packageManager.getPermissionInfo(permId, 0)
                        if (permInfo != null) {
                            val packageName = permInfo.packageName
                            val labelRes = permInfo.labelRes
                            val res = activity.packageManager.getResourcesForApplication(packageName)
                            val config = res.configuration
                            // The declaring package's resources are switched to the app's chosen
                            // language and the device's country, so the permission label matches
                            // the app's language.
                            config.locale = Locale(AppHelper.getLanguage2(activity), activity.resources.configuration.locale.country)
                            res.updateConfiguration(config, null)
                            if (labelRes != 0) {
                                permLabel = res.getString(labelRes)
                            }
                        }
                    } catch (e: Exception) {
                        // Ignore
                    }
                    showRationale = showRationale + permLabel
                    requireRequest = 1
                }
            }

            // The dialog, with PermissionRequestListener holding perms and reqCode, takes the place of a
            // direct request only when at least one permission needed a rationale.
            if (requireRequest != 0) {
                showRationale = "$showRationale\n\n${activity.getString(rationale)}"
                ConfirmDialog(activity, showRationale, PermissionRequestListener(perms, reqCode, activity), false)
            } else {
                activity.requestPermissions(perms, reqCode)
            }
        }
        return false
    }

    return true
}
