/*
 * Runs one of several small jobs off the UI thread, chosen by the type code given to a
 * constructor, and finishes each one in onPostExecute. The owner and extra fields carry inputs in
 * and results out. doInBackground sends types 0 and 3 to doInBackgroundWithContext, builds the
 * progress notification itself for type 7, and sends every other type to the Void overload. Each
 * job stores its result in extra, and type 3 also stores one in owner, for onPostExecute to read.
 * The objects placed in owner and extra must match the type, because the branches cast them
 * without checks.
 */
package app.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.util.Xml;
import android.widget.ListView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import ccc71.nm.R;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;

import lib3c.app.network.services.at_connection_service;
import lib3c.app.network.services.at_wifi_off_service;
import lib3c.lib3c_root;
import lib3c.ui.progress.lib3c_progress_service;
import lib3c.ui.progress.lib3c_ui_progress;
import lib3c.ui.progress.lib3c_ui_progress_service;
import lib3c.ui.settings.fragments.lib3c_base_notification_fragment;
import lib3c.ui.settings.lib3c_shortcut_service;
import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.ui.widgets.lib3c_drop_down;

import org.xmlpull.v1.XmlPullParser;

public final class AppListLoader extends BackgroundTask4 {
    public final int type;
    public Object owner;
    public Object extra;

    /**
     * Type 3 looks up the active network. Its Context arrives through the execute parameters, not
     * through this constructor.
     */
    public AppListLoader() {
        type = 3;
    }

    public AppListLoader(Object data1, int mode) {
        type = mode;
        owner = data1;
    }

    public AppListLoader(int mode, Object data1, Object data2) {
        type = mode;
        owner = data1;
        extra = data2;
    }

    /**
     * Type 4: owner is the service that must stop itself, and extra is the Context the job works
     * with.
     */
    public AppListLoader(at_wifi_off_service caller, Context context) {
        super(-1);
        type = 4;
        owner = caller;
        extra = context;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Types 0 and 3 require params to really be a Context array. Type 7 requires a
        // ProgressInfo followed by an Integer count of active progresses.
        switch (type) {
            case 0:
            case 3:
                doInBackgroundWithContext((Context[]) params);
                return null;
            case 7: {
                final ProgressInfo pwi = (ProgressInfo) params[0];
                int nbProgress = (Integer) params[1];
                Context context = (lib3c_progress_service) owner;
                ArrayList<ProgressInfo> progresses = lib3c_progress_service.activeProgress;
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext());
                notificationBuilder.setSmallIcon(UiHelper.findShortcutIcon(context.getApplicationContext(), pwi.icon, false));
                notificationBuilder.setContentTitle(pwi.title);
                notificationBuilder.setTicker(pwi.title);
                notificationBuilder.setWhen(pwi.startTime.getTime());
                notificationBuilder.setOngoing(true);
                // The count appears on the notification only above 1, so a single running progress
                // shows no number.
                if (nbProgress > 1)
                    notificationBuilder.setNumber(nbProgress);
                notificationBuilder.setOnlyAlertOnce(true);
                // The progress value is a percentage on a 0 to 100 scale, and the bar is always
                // drawn as determinate.
                notificationBuilder.setProgress(100, pwi.progress, false);

                // These extras let the progress activity rebuild the same view, including whether
                // it was started from the UI progress service.
                Intent intent = new Intent(context.getApplicationContext(), lib3c_ui_progress.class);
                intent.putExtra("ccc71.background.activity_id", pwi.hashCode());
                intent.setAction("background");
                intent.putExtra("ccc71.progress.cancellable", pwi.cancellable);
                intent.putExtra("ccc71.progress.icon", pwi.icon);
                intent.putExtra(Intent.EXTRA_TITLE, pwi.title);
                intent.putExtra("ccc71.progress.msg", pwi.message);
                intent.putExtra("ccc71.progress.msg2", pwi.message2);
                intent.putExtra("ccc71.progress.ui", context instanceof lib3c_ui_progress_service);
                intent.putExtra("ccc71.progress.indeterminate", pwi.indeterminate);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 1 together with FLAG_UPDATE_CURRENT makes every notification reuse
                // one PendingIntent and overwrite its extras, so a tap opens the latest progress.
                // Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
                PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                notificationBuilder.setContentIntent(contentIntent);

                // For example, progress 40 with message2 "copying" gives the formatted percent,
                // then " - copying". Without message2, only the percent is shown.
                if (pwi.message2 != null)
                    notificationBuilder.setContentText(DateFormats.formatPercent(pwi.progress)  + " - " + pwi.message2);
                else
                    notificationBuilder.setContentText(DateFormats.formatPercent(pwi.progress));

                context = context.getApplicationContext();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Android 8+ needs a notification channel
                    final String PROGRESS_CAT = "progress";
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (mNotificationManager != null) {
                        NotificationChannel catProgress = ShortcutPinner.getProgressChannel(mNotificationManager);
                        // An existing channel is renamed and re-described, so its text follows the
                        // current strings. Otherwise a new channel is created. In both cases
                        // vibration is cleared, so the frequent updates stay silent.
                        // createNotificationChannel then either registers the channel or updates
                        // it.
                        if (catProgress == null) {
                            ShortcutPinner.noOp();
                            catProgress = ShortcutPinner.createProgressChannel(context.getString(R.string.notification_channel_progress_title));
                            catProgress.setDescription(context.getString(R.string.notification_channel_progress));
                        } else {
                            catProgress.setName(context.getString(R.string.notification_channel_progress_title));
                            catProgress.setDescription(context.getString(R.string.notification_channel_progress));
                        }
                        ShortcutPinner.disableVibration(catProgress);
                        ShortcutPinner.clearVibrationPattern(catProgress);

                        mNotificationManager.createNotificationChannel(catProgress);
                    }
                    notificationBuilder.setChannelId(PROGRESS_CAT);
                    notificationBuilder.setGroup(PROGRESS_CAT);
                }

                // The built notification is handed to onPostExecute through extra, and
                // onPostExecute posts it with startForeground.
                extra = notificationBuilder.build();

                return null;
            }
            default:
                doInBackground((Void[]) params);
                return null;
        }
    }

    /**
     * Type 0 applies a TCP setting, and any other type records the active network. Both return
     * null, and results travel only through owner and extra.
     */
    public final Void doInBackgroundWithContext(Context... contexts) {
        switch (type) {
            case 0: {
                // apply the congestion control algorithm chosen in the TCP tab
                String selectedEntry = ((lib3c_drop_down) extra).getSelectedEntry();
                // The entry selected in the drop-down held in extra is written under the
                // congestion-control key, and reloadState makes the TCP fragment read the new
                // state back.
                KeyValueLookup.set("net.ipv4.tcp_congestion_control", selectedEntry);
                ((TcpFragment) owner).reloadState();
                return null;
            }
            default: {
                Context context = contexts[0];
                // owner is replaced by the Context so onPostExecute has one. extra stays null when
                // there is no ConnectivityManager or no active network.
                owner = context;
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (mConnectivityManager != null)
                    extra = mConnectivityManager.getActiveNetworkInfo();
                return null;
            }
        }
    }

    /**
     * Covers every type not handled above. Each case reads its inputs from owner and extra and
     * writes its result back into extra.
     */
    public final Void doInBackground(Void... params) {
        switch (type) {
            case 1: {
                ((SensitiveBackupFragment) owner).pendingTitle = AppHelper.getStringPref("wifi.mac", null);
                WifiConfigReader reader = new WifiConfigReader();
                WifiEntry[] entries;
                String config;
                // The config is parsed only when the reader status is non-negative and readConfig
                // returns text. Otherwise the table stays empty.
                if (WifiConfigReader.status >= 0 && (config = reader.readConfig()) != null) {
                    ArrayList<WifiEntry> list = new ArrayList<>();
                    XmlPullParser parser = Xml.newPullParser();
                    try {
                        parser.setInput(new StringReader(config));
                        int eventType = parser.getEventType();
                        String mac = null;
                        String ssid = null;
                        // mac and ssid hold the values seen most recently. An int tag named
                        // MacRandomizationSetting closes a record by pairing the latest SSID with
                        // the latest MAC, and it is skipped while no MAC has been seen.
                        for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                            String name = parser.getName();
                            String namespace = parser.getNamespace();
                            if (eventType == XmlPullParser.START_TAG) {
                                // A settings tag resets the label, so a record closed before any
                                // SSID tag is labelled "Factory MAC address".
                                if (name.equalsIgnoreCase("settings")) {
                                    ssid = "Factory MAC address";
                                } else if (name.equalsIgnoreCase("string")) {
                                    String attributeValue = parser.getAttributeValue(namespace, "name");
                                    if (Objects.equals(attributeValue, "SSID")) {
                                        ssid = parser.nextText().replace("\"", "");
                                    } else if ("wifi_sta_factory_mac_address".equalsIgnoreCase(attributeValue)) {
                                        mac = parser.nextText();
                                        // The factory MAC is inserted at index 0 with a null
                                        // label, which makes it the entry checked after the loop.
                                        list.add(0, new WifiEntry(null, mac, false));
                                    } else if ("RandomizedMacAddress".equalsIgnoreCase(attributeValue)) {
                                        mac = parser.nextText();
                                    }
                                } else if (name.equalsIgnoreCase("int") && "MacRandomizationSetting"
                                        .equalsIgnoreCase(parser.getAttributeValue(namespace, "name")) && mac != null) {
                                    String attributeValue = parser.getAttributeValue(namespace, "value");
                                    // A setting value of "0" gives false for the randomized flag,
                                    // and any other value gives true.
                                    list.add(new WifiEntry(ssid, mac, !attributeValue.equals("0")));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse error is only logged, and the entries collected before it are
                        // still shown.
                        Log.e("3c.wifi.mac", "Failed to parse WiFi config", e);
                    }
                    entries = list.toArray(new WifiEntry[0]);
                } else {
                    entries = new WifiEntry[0];
                }
                extra = entries;
                if (((WifiEntry[]) extra).length > 0) {
                    WifiEntry pendingEntry = ((WifiEntry[]) extra)[0];
                    // The factory MAC is saved to "wifi.mac" and used as the pending title only
                    // when nothing was stored yet. An existing stored value is never overwritten
                    // here.
                    if (pendingEntry.label == null && ((SensitiveBackupFragment) owner).pendingTitle == null) {
                        ((SensitiveBackupFragment) owner).pendingTitle = pendingEntry.mac;
                        AppHelper.putStringPref("wifi.mac", pendingEntry.mac);
                    }
                }
                return null;
            }
            case 2: {
                NetworkCapabilities capabilities = (NetworkCapabilities) extra;
                if (at_connection_service.updateReceiverState(((DefaultNetworkMonitor) owner).context, true)) {
                    // available is null on the first callback. After that, the service is
                    // restarted only when the presence of transport 0 changes, so repeated
                    // callbacks with the same state do nothing. None of this runs unless
                    // updateReceiverState returns true.
                    if (((DefaultNetworkMonitor) owner).available == null || capabilities.hasTransport(0) != ((DefaultNetworkMonitor) owner).available) {
                        ((DefaultNetworkMonitor) owner).available = capabilities.hasTransport(0);
                        at_connection_service.start(((DefaultNetworkMonitor) owner).context, ((DefaultNetworkMonitor) owner).available ? 0 : 1);
                    }
                }
                return null;
            }
            case 4: {
                at_wifi_off_service service = (at_wifi_off_service) owner;
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                // The service stops itself in both branches. Networks are disabled only when
                // refreshReceiverState returns true.
                if (!at_wifi_off_service.refreshReceiverState((Context) extra, true)) {
                    service.stopSelf();
                } else {
                    WifiManager wm = (WifiManager) ((Context) extra).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiOffDbHelper dbhelper = new WifiOffDbHelper((Context) extra, 0);
                    ArrayList<Integer> networks = dbhelper.getNetworkIds();
                    // The ids are copied into a list first, so the database helper can be closed
                    // before the networks are disabled.
                    dbhelper.close();
                    for (int network : networks) {
                        if (wm != null) {
                            wm.disableNetwork(network);
                        }
                    }
                    service.stopSelf();
                }
                return null;
            }
            case 5: {
                AbstractTcpPath path = (AbstractTcpPath) owner;
                // The shared lock keeps this existence check and root delete from overlapping
                // other work on the TCP path. onPostExecute checks again afterwards.
                synchronized (AbstractTcpPath.lock) {
                    if (AppHelper.openFileSource(path.tcpPath).exists())
                        lib3c_root.delete(path.tcpPath, false);
                }
                return null;
            }
            case 6: {
                AppActionsDialog dlg = (AppActionsDialog) owner;
                ApplicationInfo target = AppInfoUtils.getApplicationInfo2(dlg.ownerActivity, dlg.packageName);
                // When the package cannot be resolved, extra is left as it was, and onPostExecute
                // dismisses the dialog if it is null.
                if (target != null) {
                    String appPath = AppInfoUtils.getSourceApkPath(target);
                    extra = AppHelper.openFileSource(appPath).getAbsoluteFile();
                }
                return null;
            }
            default: {
                // This case expects extra to be the settings activity and owner to be a
                // notification fragment. The stored preference and
                // lib3c_shortcut_service.lastState are both reset to -1 before the shortcut is
                // refreshed.
                Context context = (lib3c_ui_settings) extra;
                PreferenceEditor editor = AppHelper.newEditor();
                editor.putInt(context.getString(R.string.PREFSKEY_NOTIFICATION_SHORTCUT), -1);
                AppHelper.commitEditor(editor);
                lib3c_shortcut_service.lastState = -1;

                try {
                    // Optional hook, looked up by reflection
                    Method updateNow = BatteryMonitor.class.getMethod("updateSettings", Context.class);
                    // The method is static, so it is invoked with a null receiver. Any failure,
                    // including the method not existing, is swallowed, so refreshShortcut still
                    // runs.
                    updateNow.invoke(null , ((lib3c_base_notification_fragment) owner).getContext());
                }
                catch (Exception ignored) {
                }
                lib3c_shortcut_service.refreshShortcut((lib3c_ui_settings) extra);
                return null;
            }
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        // Routes the untyped callback to the typed overload below.
        onPostExecute((Void) result);
    }

    public final void onPostExecute(Void v) {
        switch (type) {
            case 0:
                return;
            case 1:
                ((ListView) ((SensitiveBackupFragment) owner).rootView.findViewById(R.id.lv_wifi_table))
                        .setAdapter(new WifiTableAdapter((SensitiveBackupFragment) owner, (WifiEntry[]) extra, ((SensitiveBackupFragment) owner).pendingTitle));
                return;
            case 2:
                return;
            case 3:
                NetworkInfo mNetworkInfo = (NetworkInfo) extra;
                if (mNetworkInfo != null) {
                    // The network type becomes the start code, and 8 is used when no active
                    // network was found.
                    at_connection_service.start((Context) owner, mNetworkInfo.getType());
                } else {
                    at_connection_service.start((Context) owner, 8);
                }
                return;
            case 4:
                return;
            case 5:
                // The path is checked again with a plain File after the root delete. If it still
                // exists, a failure toast is shown, so type 5 needs a Context in extra.
                if (new File(((AbstractTcpPath) owner).tcpPath).exists()) {
                    CommonUtils.showToastRes((Context) extra, R.string.text_op_failed);
                }
                return;
            case 6:
                if (((FileHandle) extra) != null) {
                    AppActionsDialog dlg = (AppActionsDialog) owner;
                    AppHelper.openExplorer(AppActionsDialog.getActivity(dlg), ((FileHandle) extra),
                            new BooleanCallback2(this, 1));
                } else {
                    ((AppActionsDialog) owner).dismiss();
                }
                return;
            case 7: {
                try {
                    lib3c_progress_service service = (lib3c_progress_service) owner;
                    if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.N)) {
                        // On N and later, the service leaves the foreground state with DETACH,
                        // which keeps the current notification showing. startForeground with id 4
                        // then replaces it with the new one. Any exception is ignored, so a failed
                        // start does not crash the task.
                        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_DETACH);
                    }
                    Notification notifications = (Notification) extra;
                    if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE))
                        service.startForeground(4, notifications, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                    else
                        service.startForeground(4, notifications);
                } catch (Exception ignored) {
                }
                return;
            }
            default:
                return;
        }
    }
}
