/*
 * Loads the catalogue of notification packs off the UI thread and fills a table with one row per
 * pack. doInBackground fetches the list over HTTP unless the activity already holds one, then
 * keeps the lines with at least four '|'-separated fields that the pack filter lets through and
 * sorts them. For each pack it looks up the installed version, caches the icon under the app's
 * cache folder and decodes it. Progress -1 tells onProgressUpdate to build every row with
 * placeholders, and each later progress value is a pack index whose icon and action button are
 * then filled in. The activity's packList and packIcons and this task's installed and packs arrays
 * are written in the background and read by those updates.
 */
package app.core;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatImageView;

import ccc71.nm.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib3c.notifications.activities.lib3c_download_packs;
import lib3c.notifications.activities.lib3c_notification_packs;
import lib3c.ui.widgets.lib3c_progress_bar;
import lib3c.ui.widgets.lib3c_text_view;

public final class NotificationPacksTask extends BackgroundTask4 {
    /**
     * Used as a plain zero: the first index, the empty array size for toArray, a zero version and
     * the flags passed to getInstalledPackages.
     */
    public static final int NONE = 0;
    public final lib3c_download_packs activity;
    public final TableLayout packageTable;
    public final boolean forceReload;
    public final int rowHeight;
    public final PackageManager packageManager;
    /**
     * Per pack index, whether a package whose name equals field 3 of the line was found among the
     * installed packages; allocated only when packList is non-null.
     */
    public boolean[] installed;
    /**
     * Per pack index, the parsed link, package name and versions, which onProgressUpdate reads to
     * choose the action button.
     */
    public PackStatus[] packs;

    public NotificationPacksTask(lib3c_download_packs activity, boolean forceReload) {
        this.activity = activity;
        this.forceReload = forceReload;
        this.packageTable = activity.findViewById(R.id.package_list);
        this.packageManager = activity.getPackageManager();
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Row height in pixels is the text size plus 6, scaled by density. A text size of 14 at
        // density 2 gives 40, and each pack's name gets a minimum height of twice that.
        this.rowHeight = (int) ((activity.textSize + 6) * displayMetrics.density);
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        lib3c_download_packs packs_activity = this.activity;
        // A fetch happens only when forced or when the activity has no list yet. Otherwise the
        // list from an earlier run is reused, then filtered and sorted again.
        if (this.forceReload || packs_activity.packList == null) {
            // The list file name is appended straight to the stored base URL, with no separator
            // added.
            String str = AppHelper.getPreferences().getString(packs_activity.getString(R.string.PREFSKEY_NOTIF_PACKS_URL), packs_activity.getString(R.string.notif_packs_url_default), false);
            if (packs_activity.googlePlay) {
                str += "google_notifications_list.txt";
            } else {
                str += "notifications_list.txt";
            }
            // Left null if the fetch fails, so packList becomes null and the failure message is
            // shown instead of the packs.
            String[] arr = null;
            BufferedReader reader = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(str);
                connection = (HttpURLConnection) url.openConnection();
                // Lines are read as UTF-8 until end of stream; any failure in connecting or
                // reading lands in the catch below.
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                ArrayList<String> list = new ArrayList<>();
                String line;
                while ((line = reader.readLine()) != null) {
                    list.add(line);
                }
                reader.close();
                connection.disconnect();
                arr = list.toArray(new String[NONE]);
            } catch (Exception e) {
                Log.w("3c.notifications", "Failed to load package list", e);
                try {
                    if (reader != null) reader.close();
                } catch (IOException ignored) {
                }
                if (connection != null) connection.disconnect();
            }
            packs_activity.packList = arr;
        }
        String packageName = packs_activity.getPackageName();
        if (packs_activity.packList != null) {
            ArrayList<String> list = new ArrayList<>();
            // Each line holds '|'-separated fields: 0 the pack link, 1 the icon URL, 2 the display
            // name, 3 the package name and, optionally, 4 the required version. Lines with three
            // or fewer fields are dropped here.
            for (String next : packs_activity.packList) {
                // Stops without publishing anything once the activity is finishing.
                if (packs_activity.isFinishing()) {
                    return null;
                }
                String[] split = AppHelper.splitString(next, '|');
                if (split.length > 3) {
                    String str3 = split[3];
                    // Packs for which isPackFiltered returns true, given this app's own package
                    // name, are left out.
                    if (!lib3c_notification_packs.isPackFiltered(packageName, str3)) {
                        list.add(next);
                    }
                }
            }
            packs_activity.packList = list.toArray(new String[NONE]);
            // Sorted once the short lines are dropped, since the sort reads field 2 of each line.
            Arrays.sort(packs_activity.packList, new MultiComparator(2));
        }
        // Published even when packList is null, because onProgressUpdate checks for a null list
        // first and then shows the failure message.
        publishProgress(new Integer[]{-1});
        if (packs_activity.packList != null) {
            // Installed packages are read once and then scanned linearly for every pack.
            List<PackageInfo> installedPackages = packageManager.getInstalledPackages(NONE);
            int length = packs_activity.packList.length;
            packs_activity.packIcons = new Bitmap[length];
            this.installed = new boolean[length];
            this.packs = new PackStatus[length];
            for (int i = NONE; i < length; i++) {
                if (packs_activity.isFinishing()) {
                    return null;
                }
                // A trailing carriage return from CRLF line endings is stripped and written back
                // into packList, so the last field, such as the version, parses as a number.
                if (packs_activity.packList[i].endsWith("\r")) {
                    int length2 = packs_activity.packList[i].length() - 1;
                    String str6 = packs_activity.packList[i];
                    packs_activity.packList[i] = str6.substring(NONE, length2);
                }
                String[] strArr = AppHelper.splitString(packs_activity.packList[i], '|');
                if (strArr.length > 3) {
                    String str7 = strArr[1];
                    String str8 = "http:";
                    // http: is rewritten to https: in both the icon URL (field 1) and the pack
                    // link (field 0).
                    String replace = str7.replace(str8, "https:");
                    String str9 = strArr[3];
                    int i3 = NONE;
                    boolean found = false;
                    // Matching is by exact package name and keeps that package's versionCode. When
                    // nothing matches the version stays 0, which the UI treats as not installed.
                    for (PackageInfo pkgInfo : installedPackages) {
                        if (pkgInfo.applicationInfo.packageName.compareTo(str9) == 0) {
                            found = true;
                            i3 = pkgInfo.versionCode;
                            break;
                        }
                    }
                    this.installed[i] = found;
                    this.packs[i] = new PackStatus();
                    this.packs[i].url = strArr[0].replace(str8, "https:");
                    this.packs[i].packageName = str9;
                    try {
                        // The required version is field 4 when it is present and numeric,
                        // otherwise 0. "12" gives 12, while a missing or non-numeric field gives
                        // 0.
                        if (strArr.length > 4) {
                            this.packs[i].requiredVersion = Integer.parseInt(strArr[4]);
                        } else {
                            this.packs[i].requiredVersion = NONE;
                        }
                    } catch (Exception e3) {
                        this.packs[i].requiredVersion = NONE;
                    }
                    this.packs[i].installedVersion = i3;
                    int lastIndexOf = replace.lastIndexOf('/');
                    // The icon is cached in the data directory's cache folder, named after the
                    // last path segment of its URL; an icon URL ending in /icons/pack.png is
                    // stored as cache/pack.png.
                    String file_name = packs_activity.getApplicationInfo().dataDir + "/cache/" + replace.substring(lastIndexOf + 1);
                    File file = new File(file_name);
                    File parentFile = file.getParentFile();
                    // Creates the cache folder on first use so the FileOutputStream below can
                    // open.
                    if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    // Icons are downloaded only when not already cached; forceReload does not
                    // remove cached files.
                    if (!file.exists()) {
                        HttpURLConnection httpURLConnection = null;
                        InputStream inputStream = null;
                        FileOutputStream fileOutputStream = null;
                        try {
                            httpURLConnection = (HttpURLConnection) new URL(replace).openConnection();
                            httpURLConnection.setDoInput(true);
                            httpURLConnection.connect();
                            inputStream = httpURLConnection.getInputStream();
                            fileOutputStream = new FileOutputStream(file);
                            byte[] bArr = new byte[1024];
                            while (true) {
                                int read = inputStream.read(bArr);
                                // read returns -1 at end of stream, and the loop also stops on a
                                // 0-byte read.
                                if (read <= 0) {
                                    break;
                                }
                                fileOutputStream.write(bArr, NONE, read);
                            }
                            inputStream.close();
                            fileOutputStream.close();
                        } catch (Exception e4) {
                            Log.w("3c.notifications", "Failed to download image for pack " + strArr[2] + " - " + e4);
                            try {
                                if (inputStream != null) inputStream.close();
                            } catch (IOException ignored) {
                            }
                            try {
                                if (fileOutputStream != null) fileOutputStream.close();
                            } catch (IOException ignored) {
                            }
                            // Removes a partly written file so a later run downloads it again
                            // rather than treating it as cached.
                            file.delete();
                        } finally {
                            if (httpURLConnection != null) httpURLConnection.disconnect();
                        }
                    }
                    // Checked again after the download, which can take a while.
                    if (packs_activity.isFinishing()) {
                        return null;
                    }
                    try {
                        // When the file is missing or unreadable, the icon stays null, either
                        // through the caught exception or because decodeStream returns null. The
                        // loading placeholder then remains.
                        FileInputStream fileInputStream = new FileInputStream(file);
                        packs_activity.packIcons[i] = BitmapFactory.decodeStream(fileInputStream, null, new BitmapFactory.Options());
                        fileInputStream.close();
                    } catch (Exception e7) {
                        Log.w("3c.notifications", "Failed to load image for pack " + strArr[2], e7);
                    }
                    // Progress is published even when the icon fails to load, so such a pack
                    // keeps its placeholder but still gets its install or uninstall button.
                    publishProgress(new Integer[]{i});
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Nothing is done on completion; all table updates happen in onProgressUpdate.
     */
    @Override
    public final void onPostExecute(Object obj) {
        Void result = (Void) obj;
    }

    @Override
    public final void onProgressUpdate(Object[] objArr) {
        Integer[] numArr = (Integer[]) objArr;
        super.onProgressUpdate(numArr);
        lib3c_download_packs packs_activity = this.activity;
        // Updates are ignored once the activity is finishing.
        if (!packs_activity.isFinishing()) {
            if (packs_activity.packList == null) {
                this.packageTable.removeAllViews();
                lib3c_text_view lib3c_text_view = new lib3c_text_view(packs_activity);
                lib3c_text_view.setText(R.string.failed_loading_packages);
                lib3c_text_view.setTextSize(packs_activity.textSize);
                // Gravity 17 centers the message, and the -1, -1 layout parameters make it fill
                // the table.
                lib3c_text_view.setGravity(17);
                this.packageTable.addView(lib3c_text_view, new TableRow.LayoutParams(-1, -1));
            } else if (numArr[NONE] == -1) {
                this.packageTable.removeAllViews();
                int length = packs_activity.packList.length;
                // Each pack adds two children: its row, then a hidden progress bar ranging from 0
                // to 100. Pack i's row therefore sits at child 2*i and its bar at 2*i+1.
                for (int i = NONE; i < length; i++) {
                    // An exception while building a pack's views skips the rest of that pack and
                    // moves on to the next.
                    try {
                        String[] split2 = AppHelper.splitString(packs_activity.packList[i], '|');
                        TableRow tableRow = new TableRow(packs_activity);
                        // The row is tagged with field 0, the pack link.
                        tableRow.setTag(split2[NONE]);
                        tableRow.setPadding(4, 4, 4, 4);
                        // Even-numbered rows get the alternate background color.
                        if (i % 2 == 0) {
                            tableRow.setBackgroundColor(packs_activity.altRowColor);
                        }
                        AppCompatImageView appCompatImageView = new AppCompatImageView(packs_activity);
                        // The loading drawable stays until this pack's index is published with its
                        // icon.
                        appCompatImageView.setImageResource(R.drawable.loading);
                        tableRow.addView(appCompatImageView, packs_activity.iconParams);
                        lib3c_text_view lib3c_text_view2 = new lib3c_text_view(packs_activity);
                        lib3c_text_view2.setText(split2[2]);
                        lib3c_text_view2.setTextSize(packs_activity.textSize);
                        lib3c_text_view2.setMinHeight(this.rowHeight * 2);
                        lib3c_text_view2.setGravity(16);
                        tableRow.addView(lib3c_text_view2, packs_activity.textParams);
                        // Child 2 of the row is left empty here and becomes the action button once
                        // the pack's status is known.
                        AppCompatImageView appCompatImageView2 = new AppCompatImageView(packs_activity);
                        tableRow.addView(appCompatImageView2, packs_activity.iconParams);
                        this.packageTable.addView(tableRow);
                        lib3c_progress_bar lib3c_progress_bar = new lib3c_progress_bar(packs_activity, null);
                        lib3c_progress_bar.setIndeterminate(false);
                        lib3c_progress_bar.setMax(100);
                        lib3c_progress_bar.setProgress(NONE);
                        lib3c_progress_bar.setVisibility(View.GONE);
                        this.packageTable.addView(lib3c_progress_bar);
                    } catch (Exception e) {
                    }
                }
                // After 100 ms, a DelayedAction with code 11 is posted through a Handler bound to
                // the calling thread's looper.
                new Handler().postDelayed(new DelayedAction(this, 11), 100L);
            } else {
                int intValue = numArr[NONE];
                // Doubling the pack index gives its row's child position, which also becomes the
                // button's view id; pack 3 uses child 6.
                int i3 = intValue * 2;
                TableRow tableRow2 = (TableRow) this.packageTable.getChildAt(i3);
                AppCompatImageView appCompatImageView3 = (AppCompatImageView) tableRow2.getChildAt(NONE);
                if (packs_activity.packIcons != null && packs_activity.packIcons[intValue] != null) {
                    appCompatImageView3.setImageBitmap(packs_activity.packIcons[intValue]);
                }
                if (this.installed != null && this.packs != null) {
                    PackStatus packStatus = this.packs[intValue];
                    // A download or update button is shown when the pack is not installed (version
                    // 0) or is older than required. Installed 3 with required 5 takes this branch,
                    // while installed 5 with required 5 falls through to the cancel button below.
                    if (packStatus.installedVersion == 0 || packStatus.installedVersion < packStatus.requiredVersion) {
                        AppCompatImageView appCompatImageView4 = (AppCompatImageView) tableRow2.getChildAt(2);
                        // The light theme picks the light drawable variants. An outdated install
                        // shows the cancel drawable under googlePlay and the replay drawable
                        // otherwise.
                        if (packs_activity.lightTheme) {
                            if (this.packs[intValue].installedVersion == 0) {
                                appCompatImageView4.setImageResource(R.drawable.ic_cloud_download_black);
                            } else if (packs_activity.googlePlay) {
                                appCompatImageView4.setImageResource(R.drawable.navigation_cancel_light);
                            } else {
                                appCompatImageView4.setImageResource(R.drawable.av_replay_light);
                            }
                        } else if (this.packs[intValue].installedVersion == 0) {
                            appCompatImageView4.setImageResource(R.drawable.ic_cloud_download_white);
                        } else if (packs_activity.googlePlay) {
                            appCompatImageView4.setImageResource(R.drawable.navigation_cancel);
                        } else {
                            appCompatImageView4.setImageResource(R.drawable.av_replay);
                        }
                        appCompatImageView4.setId(i3);
                        if (this.packs != null) {
                            appCompatImageView4.setTag(this.packs[intValue]);
                        }
                        // Missing packs always get the download listener. Outdated ones get it
                        // too, except under googlePlay, where they get the cancel listener.
                        if (this.packs[intValue].installedVersion == 0 || !packs_activity.googlePlay) {
                            appCompatImageView4.setOnClickListener(packs_activity.downloadClickListener);
                            return;
                        } else {
                            appCompatImageView4.setOnClickListener(packs_activity.cancelClickListener);
                            return;
                        }
                    }
                    // An installed, up-to-date pack gets the cancel drawable and listener, with
                    // the same id and tag rules as above.
                    AppCompatImageView appCompatImageView5 = (AppCompatImageView) tableRow2.getChildAt(2);
                    if (packs_activity.lightTheme) {
                        appCompatImageView5.setImageResource(R.drawable.navigation_cancel_light);
                    } else {
                        appCompatImageView5.setImageResource(R.drawable.navigation_cancel);
                    }
                    appCompatImageView5.setId(i3);
                    if (this.packs != null) {
                        appCompatImageView5.setTag(this.packs[intValue]);
                    }
                    appCompatImageView5.setOnClickListener(packs_activity.cancelClickListener);
                }
            }
        }
    }
}
