/*
 * Bundles many unrelated callbacks into one object whose behaviour is picked by an integer kind
 * fixed at construction, with three untyped slots holding whatever that kind needs. One group
 * turns a picked document Uri into a file path and opens it
 * in an explorer. The rest react to preference changes, preference clicks, colour and
 * picks and billing setup, mostly by forwarding to static handlers. Each method
 * casts first, second and third to the types its kind expects, so a listener built with the wrong
 * kind or slot order fails with ClassCastException when first called.
 */
package app.core;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import ccc71.nm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import lib3c.notifications.fragments.lib3c_notification_fragment;
import lib3c.ui.settings.fragments.lib3c_base_notification_fragment;
import lib3c.ui.settings.fragments.lib3c_help_fragment;
import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.ui.settings.prefs.lib3c_switch_preference;
import lib3c.ui.shortcuts.lib3c_shortcut_create;
import lib3c.widgets.prefs.lib3c_widget_gauge_colors_prefs;

/**
 * A single class fills many callback interfaces, and each interface method reads only the slots it
 * needs. Methods with a switch on kind fall through to their default branch for any kind not
 * listed, so an unknown kind is never rejected.
 */
public final class PreferenceActionListener implements PurchasesQueryListener, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, ResultCallback6, IntResultCallback {
    /**
     * Chooses the branch inside onResult(boolean), onPreferenceChange and
     * onPreferenceClick; methods without a switch ignore it.
     */
    public final int kind;
    /**
     * Usually the fragment or settings activity that owns the preference.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Stores the three slots and kind unchanged; any of them may be null, and nothing is checked
     * until a callback casts them. Slot order must match the casts in the branch for kind.
     */
    public PreferenceActionListener(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onResult(int color) {
        // Forwards the picked colour along with the owning prefs object, the preference and its
        // screen to the static handler that applies it.
        lib3c_widget_gauge_colors_prefs.onGraphColorSet((lib3c_widget_gauge_colors_prefs) this.first, (Preference) this.second, (PreferenceScreen) this.third, color);
    }

    @Override
    public final void onSettingsLoaded(ResponseInfo responseInfo, List list) {
        // The billing result and purchase list captured at creation are combined with the list
        // handed to this callback.
        ResponseInfo billingResult = (ResponseInfo) this.first;
        List purchases = (List) this.second;
        InitListener initListener = (InitListener) this.third;
        Object lock = BillingHelper.lock;
        // Only responseCode 0 counts as success; in that case the captured purchases are processed
        // first, then the new list, and the listener hears true.
        if (billingResult.responseCode == 0) {
            BillingHelper.processPurchases(purchases);
            BillingHelper.processPurchases(list);
            if (initListener != null) {
                initListener.onResult(true);
                return;
            }
            return;
        }
        // On any other code no purchases are processed and a non-null listener hears false; a null
        // listener is allowed in both paths.
        if (initListener != null) {
            initListener.onResult(false);
        }
    }

    @Override
    public final void onResult(boolean accepted) {
        int kind = this.kind;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 11: {
                Uri uri = (Uri) second;
                Activity activity = (Activity) third;
                ExportSettingsTask exportSettingsTask = (ExportSettingsTask) first;
                exportSettingsTask.getClass();
                // Nothing happens when the user did not accept; otherwise the Uri is matched
                // against known document providers in turn, and path stays null if none apply.
                if (accepted) {
                    // Resolves the picked document to a file system path
                    Context context = exportSettingsTask.context;
                    Validator.requireNonNullParameter(context, "context");
                    Validator.requireNonNullParameter(uri, "uri");
                    String path = null;
                    if (DocumentsContract.isDocumentUri(context, uri)) {
                        if (Validator.areEqual("com.android.externalstorage.documents", uri.getAuthority())) {
                            String documentId = DocumentsContract.getDocumentId(uri);
                            Validator.requireNonNullValue(documentId, "docId");
                            // A document id such as "primary:Backup/a.txt" splits on the colon
                            // into the volume and the relative path.
                            String[] parts = (String[]) ((Collection) StringOps.split(documentId, new String[]{":"})).toArray(new String[0]);
                            // The primary volume maps onto the external storage directory, giving
                            // "<root>/Backup/a.txt" in that example, or the root with a trailing
                            // slash when there is no relative part.
                            if ("primary".equalsIgnoreCase(parts[0])) {
                                if (parts.length > 1) {
                                    String storageRoot = Environment.getExternalStorageDirectory().toString();
                                    path = StringUtils2.concat(storageRoot, "/", parts[1]);
                                } else {
                                    path = StringUtils.appendSuffix(Environment.getExternalStorageDirectory().toString(), "/");
                                }
                            } else {
                                // Other volumes are placed under "/storage/" with the colon in the
                                // id turned into a slash.
                                path = "/storage/".concat(StringOps.replace(documentId, ":", "/"));
                            }
                        } else if (Validator.areEqual("com.android.providers.downloads.documents", uri.getAuthority())) {
                            String[] projection = {"_display_name"};
                            String displayName = null;
                            Cursor cursor = null;
                            try {
                                // The display name is tried first; the cursor is closed in finally
                                // even when the query or read throws.
                                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            // With a display name the file is assumed to live in the Download
                            // folder of external storage.
                            if (displayName != null) {
                                path = StringUtils2.concat(Environment.getExternalStorageDirectory().toString(), "/Download/", displayName);
                            } else {
                                String documentId = DocumentsContract.getDocumentId(uri);
                                Validator.requireNonNullValue(documentId, "id");
                                boolean localFile = false;
                                // An id like "raw:/sdcard/a.txt" has the prefix stripped, and the
                                // remainder is used as the path only if that file exists.
                                if (documentId.startsWith("raw:")) {
                                    Pattern pattern = Pattern.compile("raw:");
                                    Validator.requireNonNullValue(pattern, "compile(...)");
                                    documentId = pattern.matcher(documentId).replaceFirst("");
                                    Validator.requireNonNullValue(documentId, "replaceFirst(...)");
                                    localFile = new File(documentId).exists();
                                }
                                if (localFile) {
                                    path = documentId;
                                } else {
                                    Uri downloadsUri = Uri.parse("content://downloads/public_downloads");
                                    // Any other id must be numeric, since Long.valueOf throws
                                    // NumberFormatException otherwise; it is appended to the
                                    // public downloads Uri and resolved through the data column.
                                    Number number = Long.valueOf(documentId);
                                    Validator.requireNonNullValue(number, "valueOf(id)");
                                    Uri withAppendedId = ContentUris.withAppendedId(downloadsUri, number.longValue());
                                    Validator.requireNonNullValue(withAppendedId, "withAppendedId(Uri.parse\u2026va.lang.Long.valueOf(id))");
                                    path = ClientOptions.queryDataColumn(context, withAppendedId, null, null);
                                }
                            }
                        } else if (Validator.areEqual("com.android.providers.media.documents", uri.getAuthority())) {
                            String documentId = DocumentsContract.getDocumentId(uri);
                            Validator.requireNonNullValue(documentId, "docId");
                            // Media ids look like "image:42": the first part chooses the
                            // collection and the second is the row id for the "_id=?" query.
                            String[] parts = (String[]) ((Collection) StringOps.split(documentId, new String[]{":"})).toArray(new String[0]);
                            String mediaType = parts[0];
                            String idSelection = "_id=?";
                            Uri mediaUri = null;
                            if (mediaType.equals("video")) {
                                mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            } else if (mediaType.equals("image")) {
                                mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            } else if (mediaType.equals("audio")) {
                                mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            }
                            // Types other than video, image or audio query the Files collection
                            // instead, by the same row id.
                            if (mediaUri != null) {
                                path = ClientOptions.queryDataColumn(context, mediaUri, "_id=?", new String[]{parts[1]});
                            } else {
                                Uri contentUri = MediaStore.Files.getContentUri("external");
                                String selection = idSelection;
                                String[] selectionArgs = {parts[1]};
                                String[] dataProjection = {"_data"};
                                if (contentUri != null) {
                                    Cursor cursor = null;
                                    try {
                                        cursor = context.getContentResolver().query(contentUri, dataProjection, selection, selectionArgs, null);
                                        if (cursor != null && cursor.moveToFirst()) {
                                            path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                        }
                                    } finally {
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                    }
                                }
                            }
                        } else if (Validator.areEqual("com.google.android.apps.docs.storage", uri.getAuthority()) || Validator.areEqual("com.google.android.apps.docs.storage.legacy", uri.getAuthority())) {
                            // Drive documents are copied into the cache directory first
                            Toast.makeText(context, "From Google Drive", 0).show();
                            // The cursor must be non-null; the name comes from the first row's
                            // display name column.
                            Cursor driveCursor = context.getContentResolver().query(uri, null, null, null, null);
                            Validator.requireNonNull(driveCursor);
                            int columnIndex = driveCursor.getColumnIndex("_display_name");
                            driveCursor.moveToFirst();
                            String name = driveCursor.getString(columnIndex);
                            File cacheDir = context.getCacheDir();
                            // getName() keeps only the last name segment, so the copy always
                            // targets a direct child of the cache directory.
                            File cacheFile = new File(cacheDir, new File(String.valueOf(name)).getName());
                            try {
                                // Canonical paths are compared so that a name which still resolves
                                // outside the cache directory is refused with an IOException
                                // before any bytes are written.
                                if (!cacheDir.getCanonicalFile().equals(cacheFile.getCanonicalFile().getParentFile())) {
                                    throw new IOException("Invalid file name: " + name);
                                }
                                try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
                                     FileOutputStream fileOutputStream = new FileOutputStream(cacheFile)) {
                                Validator.requireNonNull(inputStream);
                                // The buffer size follows available() but is kept between 8192
                                // bytes and 1 MiB; for example 0 available gives 8192, and 5000000
                                // gives 1048576.
                                int bufferSize = Math.max(Math.min(inputStream.available(), 1048576), 8192);
                                byte[] buffer = new byte[bufferSize];
                                while (true) {
                                    int read = inputStream.read(buffer);
                                    if (read == -1) {
                                        break;
                                    }
                                    fileOutputStream.write(buffer, 0, read);
                                }
                                Log.e("File Size", "Size " + cacheFile.length());
                                }
                                Log.e("File Path", "Path " + cacheFile.getPath());
                                Log.e("File Size", "Size " + cacheFile.length());
                            } catch (Exception e) {
                                String message = e.getMessage();
                                Validator.requireNonNull(message);
                                Log.e("Exception", message);
                            }
                            // The cache file path is returned even when the copy failed, so the
                            // file may be missing or partial.
                            path = cacheFile.getPath();
                        }
                    } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                        // Plain content Uris from the photos provider carry the path as their last
                        // segment; other content Uris are resolved through the data column.
                        if (Validator.areEqual("com.google.android.apps.photos.content", uri.getAuthority())) {
                            path = uri.getLastPathSegment();
                        } else {
                            path = ClientOptions.queryDataColumn(context, uri, null, null);
                        }
                    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                        path = uri.getPath();
                    }
                    // The resolved path, possibly null, is converted with openFileSource before
                    // the explorer is opened on it.
                    AppHelper.openExplorer(activity, AppHelper.openFileSource(path), null);
                }
                return;
            }
            default: {
                Activity activity = (Activity) first;
                Context context = (Context) second;
                BooleanCallback booleanCallback = (BooleanCallback) third;
                // The store page opens only on acceptance, built from the store URL string plus
                // URLs.URL_SUFFIX.
                if (accepted) {
                    UiHelper.openUrl(activity, context.getString(R.string.text_store_url) + context.getPackageName());
                }
                // A non-null callback hears true whether or not the user accepted.
                if (booleanCallback != null) {
                    booleanCallback.onResult(true);
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (this.kind) {
            case 7: {
                lib3c_notification_fragment fragment = (lib3c_notification_fragment) this.first;
                Preference sleepPreference = (Preference) this.second;
                lib3c_ui_settings settings = (lib3c_ui_settings) this.third;
                fragment.getClass();
                // The new value arrives as a string and is parsed as an integer, so a non-numeric
                // value throws NumberFormatException; any value above zero means sleep is on.
                if (Integer.parseInt((String) newValue) > 0) {
                    sleepPreference.setSummary(R.string.prefs_notif_sleep_on);
                    // Doze whitelisting is requested only when sleep turns on and the app is
                    // battery optimised.
                    if (UiHelper.isBatteryOptimized(settings)) {
                        ViewHelpers.requestDozeWhitelisting(settings);
                    }
                } else {
                    sleepPreference.setSummary(R.string.prefs_notif_sleep_off);
                }
                new PauseTask(fragment, 3);
                // Returning true lets the preference save the new value.
                return true;
            }
            default: {
                lib3c_ui_settings settings = (lib3c_ui_settings) this.first;
                String key = (String) this.second;
                Preference.OnPreferenceChangeListener onPreferenceChangeListener = (Preference.OnPreferenceChangeListener) this.third;
                boolean widgetSettings = lib3c_ui_settings.widget_settings;
                settings.getClass();
                // A locked key returns false, which rejects the change so the stored value stays
                // as it was.
                if (SortPermissionHelper.isUnlocked(settings, key)) {
                    // When unlocked, the wrapped listener, if any, decides the result; without one
                    // the change is accepted.
                    if (onPreferenceChangeListener != null) {
                        return onPreferenceChangeListener.onPreferenceChange(preference, newValue);
                    }
                    return true;
                }
                return false;
            }
        }
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent;
        int kind = this.kind;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 8: {
                lib3c_base_notification_fragment fragment = (lib3c_base_notification_fragment) first;
                lib3c_ui_settings settings = (lib3c_ui_settings) second;
                PreferenceScreen preferenceScreen = (PreferenceScreen) third;
                int defaultValue = lib3c_base_notification_fragment.defaultValue;
                fragment.getClass();
                // -1 means no notification shortcut is set; any other value takes the branch that
                // resets the shortcut preference, reloads the app list and shows the removed
                // message.
                if (AppHelper.getNotificationShortcut(settings) != -1) {
                    Preference findPreference = preferenceScreen.findPreference(fragment.getString(R.string.PREFSKEY_NOTIF_HIDDEN));
                    if (findPreference != null) {
                        findPreference.setEnabled(false);
                    }
                    fragment.shortcutPreference.setTitle(R.string.prefs_shortcut_notif);
                    preference.setSummary(R.string.prefs_notifs_summary);
                    preference.setIcon(UiHelper.resolveThemeDrawable(settings, R.attr.prefs_apps));
                    // The hidden-notification preference found above is disabled first and may be
                    // absent, hence the null check.
                    new AppListLoader(8, fragment, settings).executeUI(new Void[0]);
                    CommonUtils.showToastRes(settings, R.string.text_notif_removed);
                } else {
                    try {
                        // Without a shortcut, the shortcut creation activity is started for result
                        // with request code 10, so the fragment must handle that code when the
                        // result comes back.
                        Intent shortcutIntent = new Intent(settings, lib3c_shortcut_create.class);
                        shortcutIntent.setAction("ccc71.at.get.notif.shortcut");
                        shortcutIntent.putExtra("no.input", true);
                        fragment.startActivityForResult(shortcutIntent, 10);
                    } catch (Exception e) {
                        Log.e("3c.ui", "Error loading shortcut creation", e);
                    }
                }
                // Returning false leaves the preference's default click handling in place.
                return false;
            }
            case 9: {
                Fragment fragment = (lib3c_base_notification_fragment) first;
                Activity activity = (Activity) second;
                String channelId = (String) third;
                int defaultValue = lib3c_base_notification_fragment.defaultValue;
                fragment.getClass();
                // When notifications are off for the whole app the general app notification
                // settings are opened, since a single channel's page would not help.
                if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                    intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                } else {
                    intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                    NotificationManager notificationManager = (NotificationManager) activity.getSystemService("notification");
                    String shortcutChannel = "shortcut";
                    // The "shortcut" channel is created before the channel settings screen is
                    // opened, while the channel id passed to that screen comes from the third
                    // slot.
                    NotificationChannels.createChannel(activity, notificationManager, shortcutChannel);
                    intent.putExtra("android.provider.extra.CHANNEL_ID", channelId);
                }
                // Devices without a matching settings screen make startActivity throw; that is
                // caught, logged and reported with a toast.
                try {
                    fragment.startActivity(intent);
                } catch (Exception e) {
                    Log.e("3c.ui", "Failed to open notification settings", e);
                    CommonUtils.showToastRes(activity, R.string.text_not_available);
                }
                return false;
            }
            default: {
                lib3c_help_fragment helpFragment = (lib3c_help_fragment) first;
                PreferenceScreen preferenceScreen = (PreferenceScreen) second;
                Preference helpPreference = (Preference) third;
                int defaultValue = lib3c_help_fragment.defaultValue;
                helpFragment.getClass();
                new PauseTask(helpFragment, 4);
                // After the pause task is created, the help preference is taken off its screen, so
                // it can only be clicked once per screen build.
                preferenceScreen.removePreference(helpPreference);
                return false;
            }
        }
    }
}
