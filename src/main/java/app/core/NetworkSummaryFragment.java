/*
 * Shows a live Wi-Fi and mobile signal summary. applyFilter and onConfigurationChanged start a
 * one-second refresh timer, register a Wi-Fi state receiver with this fragment as its callback,
 * and attach one signal listener per telephony manager; updateSummary later reads the SignalState
 * objects those listeners fill. clearFilter always removes the receiver and listeners, but keeps
 * the timer while a user-chosen period in timerEndTime is still running. The Wi-Fi and APN
 * switches hand changes to NetworkToggleTask, and with root the APN toggle first offers a system
 * APK install.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import ccc71.nm.R;

import java.util.Date;
import java.util.Timer;

import lib3c.lib3c_root;
import lib3c.networks.lib3c_wifi_receiver;
import lib3c.ui.install_helper.lib3c_install_helper;
import lib3c.ui.widgets.lib3c_switch;

public class NetworkSummaryFragment extends TabContent implements WifiCallback, CompoundButton.OnCheckedChangeListener {
    /**
     * Runs SummaryRefreshTask once per second and is null when no refresh is scheduled. It is
     * always replaced, never rescheduled, because a cancelled java.util.Timer cannot accept new
     * tasks.
     */
    public Timer refreshTimer;
    /**
     * Parallel to signalStates: the listener stored in signalStates[i] is registered on entry i.
     * Both arrays are null before startSignalListeners and after stopSignalListeners.
     */
    public TelephonyManager[] telephonyManagers;
    public SignalState[] signalStates;

    /**
     * The legacy set has six icons and each themed set five; icon indexes are always computed from
     * the chosen array's own length, so either size works.
     */
    public final int[] legacySignalIcons = { R.drawable.signal0, R.drawable.signal1, R.drawable.signal2, R.drawable.signal3, R.drawable.signal4, R.drawable.signal5 };
    public final int[] signalIcons = { R.drawable.ic_signal_0, R.drawable.ic_signal_1, R.drawable.ic_signal_2, R.drawable.ic_signal_3, R.drawable.ic_signal_4 };
    public final int[] signalIconsLight = { R.drawable.ic_signal_0_light, R.drawable.ic_signal_1_light, R.drawable.ic_signal_2_light, R.drawable.ic_signal_3_light, R.drawable.ic_signal_4_light };

    public final SparseArray wifiInfoCache = new SparseArray();
    public final SparseArray carrierInfoCache = new SparseArray();

    /**
     * The APN switch is shown checked when either SIM's flag is true.
     */
    public boolean simOneEnabled;
    public boolean simTwoEnabled;
    public String simName1;
    public String simName2;

    public final GraphSeries dataCounterOne = new GraphSeries();
    public final GraphSeries dataCounterTwo = new GraphSeries();

    public lib3c_wifi_receiver wifiReceiver;
    /**
     * When false, the matching SIM line shows no service whatever its SignalState holds.
     */
    public boolean hasSimOne;
    public boolean hasSimTwo;
    /**
     * Starts true so that the location and phone-state prompt happens only on the first
     * applyFilter of this instance.
     */
    public boolean permissionRequested = true;
    /**
     * Wall-clock end of a user-chosen refresh period, in milliseconds; 0 means no period. While it
     * is non-zero the play icon is drawn tinted.
     */
    public long timerEndTime = 0;

    @Override
    public final String getHelpURL() {
        return "https://help.example/wp/?page_id=268";
    }

    @Override
    public final void clearFilter() {
        super.clearFilter();

        // keep refreshing while the timer has not expired
        boolean dismiss = true;
        if ((timerEndTime != 0) && (timerEndTime > new Date().getTime()))
            dismiss = false;

        if (dismiss) {
            // An expired period is reset to 0 and the menu is rebuilt, so the play icon returns to
            // its normal look.
            if (timerEndTime != 0) {
                timerEndTime = 0;
                refreshOptionsMenu();
            }
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
        // Unlike the timer, the Wi-Fi receiver and signal listeners are released on every
        // clearFilter, even during an active period.
        if (wifiReceiver != null) {
            wifiReceiver.unregister();
            wifiReceiver = null;
        }
        stopSignalListeners();
    }

    @Override
    public final boolean handleContextItem(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menu_one) {
            // Each duration is measured from now: 60000, 120000 or 300000 ms, that is one, two or
            // five minutes.
            timerEndTime = new Date().getTime() + 60000;
            refreshOptionsMenu();
        } else if (id == R.id.menu_two) {
            timerEndTime = new Date().getTime() + 120000;
            refreshOptionsMenu();
        } else if (id == R.id.menu_five) {
            timerEndTime = new Date().getTime() + 300000;
            refreshOptionsMenu();
        } else if (id == R.id.menu_recorder) {
            FragmentActivity activity = getActivity();
            Intent intent = new Intent("lib3c.recorder");
            try {
                // Uses the recorder class bundled in this app when it can be loaded; otherwise the
                // intent targets it by name in the package given by LogTags.packageName.
                Class<?> recorderClass = Class.forName("lib3c.app.task_recorder.activities.recordings_list");
                intent.setClass(activity, recorderClass);
            } catch (ClassNotFoundException e) {
                intent.setClassName(LogTags.packageName, "lib3c.app.task_recorder.activities.recordings_list");
            }

            boolean done = false;
            try {
                activity.startActivity(intent);
                done = true;
            } catch (Exception e) {
                // recorder not installed, offered below
            }

            // If starting the activity threw, a confirmation dialog offers to install the recorder
            // feature instead.
            if (!done) {
                new ConfirmDialog(activity, activity.getString(R.string.text_install_feature, "3C Task Recorder"), new DialogClickListener(activity, 2), true);
            }
        }

        // Every item, handled here or not, is still passed to the superclass.
        return super.handleContextItem(item);
    }

    @Override
    public final void applyFilter() {
        // Cancelled before super.applyFilter so a resume never leaves two timers running.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        super.applyFilter();

        // The first refresh runs at once, then one every 1000 ms.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new SummaryRefreshTask(this), 0, 1000);
        }

        // On Android O and later the permissions are asked for once per fragment instance, with
        // request code 111.
        if (permissionRequested && AppHelper.isSdkAtLeast(Build.VERSION_CODES.O)) {
            String[] permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
            DrawableUtils.requestPermissions(getActivity(), permissions, R.string.permission_network_connections, 111);
            permissionRequested = false;
        }

        // The reference is overwritten here, which relies on clearFilter having already
        // unregistered and cleared the previous receiver.
        wifiReceiver = new lib3c_wifi_receiver(getAppContext(), this);

        IntentFilter filter = new IntentFilter("android.net.wifi.STATE_CHANGE");
        // Only the Wi-Fi STATE_CHANGE broadcast is subscribed to.
        wifiReceiver.appContext.registerReceiver(wifiReceiver, filter);

        startSignalListeners();

        refreshOptionsMenu();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20 is the system APK install started from onCheckedChanged; if that install
        // is cancelled while a system APK is present, an error is shown.
        if (requestCode == 20 && resultCode == Activity.RESULT_CANCELED) {
            if (lib3c_install_helper.hasSystemApk()) {
                lib3c_install_helper.showSystemApkError(getActivity());
            }
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The Wi-Fi switch toggles with mode 0; any other switch, here the APN switch, toggles
        // with mode 1.
        if (buttonView.getId() == R.id.switch_wifi) {
            Context context = getAppContext();
            new NetworkToggleTask(context, isChecked, 0);
        } else {
            final Context context = getAppContext();
            // With root but no system APK installed, the installer is started for result code 20.
            // The toggle task below still starts right away and does not wait for the install.
            if (lib3c_root.rootAvailable) {
                if (!lib3c_install_helper.hasSystemApk()) {
                    try {
                        Intent intent = new Intent(context, lib3c_install_helper.class);
                        intent.putExtra("ccc71.at.APK_INSTALL", true);
                        startActivityForResult(intent, 20);
                    } catch (Exception e) {
                        Log.e("3c.networks", "Failed to start System APK installer activity");
                    }
                }
            }
            new NetworkToggleTask(context, isChecked, 1);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the layout for the new configuration, then restarts the timer, Wi-Fi receiver
        // and signal listeners in the same order as applyFilter, but without the permission
        // request.
        super.onConfigurationChanged(newConfig);
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        reloadLayout(R.layout.at_network_summary);
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new SummaryRefreshTask(this), 0, 1000);
        }
        if (wifiReceiver != null) {
            wifiReceiver.unregister();
            wifiReceiver = null;
        }
        stopSignalListeners();
        wifiReceiver = new lib3c_wifi_receiver(getAppContext(), this);

        IntentFilter filter = new IntentFilter("android.net.wifi.STATE_CHANGE");
        wifiReceiver.appContext.registerReceiver(wifiReceiver, filter);
        startSignalListeners();

        refreshOptionsMenu();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Activity activity = getActivity();
        // With no activity attached there is no menu inflater, so the context menu stays empty.
        if (activity == null)
            return;
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.menu_play_choice, menu);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_share_play, menu);
        // While a period is set, the play item gets a red-tinted location icon if that drawable
        // loads. Otherwise it falls back to an outline play icon that matches the theme.
        if (timerEndTime != 0) {
            Context context = getAppContext();
            Drawable playDrawable = DrawableUtils.getDrawableSafe(context, R.drawable.device_access_location_found);
            if (playDrawable != null) {
                playDrawable.setTint(Color.RED);
                menu.findItem(R.id.menu_play).setIcon(playDrawable);
            } else {
                int playDrawableId = AppHelper.isLightTheme() ? R.drawable.av_play_outline_light : R.drawable.av_play_outline;
                menu.findItem(R.id.menu_play).setIcon(playDrawableId);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        inflateLayout(container, inflater, R.layout.at_network_summary);

        View apnSwitch = rootView.findViewById(R.id.switch_apn);
        // The APN switch is hidden without root; updateSummary repeats this check on every
        // refresh.
        if (!lib3c_root.rootAvailable) {
            apnSwitch.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menu_play) {
            // is a timer running
            if (timerEndTime != 0) {
                // Pressing play during a period ends it at once. The timer itself is then
                // cancelled on the next clearFilter.
                timerEndTime = 0;
                refreshOptionsMenu();
            } else {
                // With no period running, the duration choice is shown as a context menu on the
                // root view and handled in handleContextItem.
                registerForContextMenu(rootView);
                rootView.showContextMenu();
            }
        } else if (id == R.id.menu_share) {
            new ShareSummaryTask(this).execute();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void receiveWifi(String action, Intent intent) {
        // Broadcasts can still arrive after the view or activity is gone, and nothing is updated
        // then.
        if (rootView == null || isActivityGone())
            return;
        Context context = getAppContext();
        if (context == null)
            return;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;

        lib3c_switch wifiSwitch = rootView.findViewById(R.id.switch_wifi);
        // On Android Q and later, the Wi-Fi switch is hidden when there is no root and the package
        // ccc71.ws is not installed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !lib3c_root.rootAvailable && AppInfoUtils.getApplicationInfo2(context, "ccc71.ws") == null) {
            wifiSwitch.setOnCheckedChangeListener(null);
            if (!lib3c_root.rootAvailable) {
                wifiSwitch.setVisibility(View.GONE);
            } else {
                wifiSwitch.setVisibility(View.VISIBLE);
            }
        } else {
            // The listener is removed in both branches, so the setChecked calls below do not fire
            // onCheckedChanged and start a toggle task.
            wifiSwitch.setOnCheckedChangeListener(null);
        }
        final AppCompatImageView wifiImage = rootView.findViewById(R.id.iv_wifi_signal);
        final TextView wifiStatus = rootView.findViewById(R.id.tv_wifi_information);

        if ("android.net.wifi.STATE_CHANGE".equals(action)) {
            // A state-change broadcast may carry the WifiInfo itself; otherwise the current
            // connection info is queried from the manager.
            wifiInfo = intent.getParcelableExtra("wifiInfo");
        }

        if (wifiInfo == null && wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
        }

        int[] newImages = legacySignalIcons;
        int[] newImagesRegular = signalIcons;
        int[] newImagesLight = signalIconsLight;

        if (wifiManager != null && wifiManager.isWifiEnabled() && wifiInfo != null) {
            wifiSwitch.setChecked(true);

            // Network available
            String ssid = wifiInfo.getSSID();
            if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.M)) {
                // Without fine location, the SSID may be withheld; a null SSID is then replaced by
                // the no-permission text.
                if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // May not have permission to read SSID
                    if (ssid == null) {
                        ssid = getString(R.string.text_no_permission);
                    }
                }
            }

            int linkSpeed = wifiInfo.getLinkSpeed();

            // The frequency arrives in MHz and integer division gives the band: 5180 becomes 5,
            // and 2437 becomes 2, which is shown as 2.4. Any other quotient, including 0 when the
            // frequency is unknown, is printed as is.
            int freq = wifiInfo.getFrequency();
            freq /= 1000;
            String freqName;
            if (freq == 5)
                freqName = "5";
            else if (freq == 2)
                freqName = "2.4";
            else
                freqName = String.valueOf(freq);

            // An SSID of two characters or fewer is treated as hidden. A quoted SSID has its first
            // and last characters removed.
            if (ssid == null || ssid.length() <= 2) {
                ssid = getString(lib3c.widgets.network.R.string.hidden_ssid);
            } else if (ssid.startsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            // RSSI maps linearly from -100 dBm (0%) to -55 dBm (100%) and is clamped outside that
            // range. For example, -70 dBm gives 100*30/45 = 66.67, which truncates to 66%.
            int rssi = wifiInfo.getRssi();
            int strength;
            if (rssi <= -100) {
                strength = 0;
            } else if (rssi >= -55) {
                strength = 100;
            } else {
                strength = (int) ((float) (100 * (rssi - -100)) / (float) (-55 - -100));
            }

            // The detail text uses band plus link speed when the frequency is known, then link
            // speed alone, and n/a when neither is available.
            if (freq != 0) {
                wifiStatus.setText(getString(R.string.text_wifi_summary,
                        ssid, freqName + "GHz - " + linkSpeed + "Mbps", String.valueOf(wifiInfo.getRssi()), strength + "%"));
            } else if (linkSpeed != -1) {
                wifiStatus.setText(getString(R.string.text_wifi_summary,
                        ssid, linkSpeed + "Mbps", String.valueOf(wifiInfo.getRssi()), strength + "%"));
            } else {
                wifiStatus.setText(getString(R.string.text_wifi_summary,
                        ssid, getString(R.string.text_n_a), String.valueOf(wifiInfo.getRssi()), strength + "%"));
            }

            if (AppHelper.usesIconThemeSetOne()) {
                newImages = AppHelper.isLightTheme() ? newImagesLight : newImagesRegular;
            }

            // Scales strength to the array's last index: with five icons, 66% gives 4*66/100 = 2,
            // and only 100% reaches the last icon.
            wifiImage.setImageResource(newImages[(newImages.length - 1) * strength / 100]);

            // The NetworkTask is kept in runningTasks, with an Exception created at this point
            // stored as its value.
            BackgroundTask4 task = new NetworkTask(this, 2).executeUI();
            this.runningTasks.put(task, new Exception());
        } else {
            // Without a WifiManager the state counts as unknown, which unchecks the switch.
            int state = wifiManager != null ? wifiManager.getWifiState() : WifiManager.WIFI_STATE_UNKNOWN;

            switch (state) {
                case WifiManager.WIFI_STATE_ENABLING:
                case WifiManager.WIFI_STATE_ENABLED:
                    wifiSwitch.setChecked(true);
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                case WifiManager.WIFI_STATE_DISABLED:
                    wifiSwitch.setChecked(false);
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    // apparently disabled
                    wifiSwitch.setChecked(false);
                    break;
            }

            if (AppHelper.usesIconThemeSetOne()) {
                newImages = AppHelper.isLightTheme() ? newImagesLight : newImagesRegular;
            }

            wifiImage.setImageResource(newImages[0]);

            // No connection info means no service; info present while Wi-Fi is off prompts the
            // user to enable Wi-Fi. In both cases the switch stays enabled.
            if (wifiInfo == null) {
                wifiStatus.setText(R.string.text_no_service);
                wifiSwitch.setEnabled(true);
            } else {
                wifiStatus.setText(R.string.text_enable_wifi);
                wifiSwitch.setEnabled(true);
            }

            // Clears addresses left over from a previous connection.
            TextView wifiAddresses = rootView.findViewById(R.id.tv_wifi_addresses);
            wifiAddresses.setText("");
        }

        // The listener is reattached only after every setChecked call above, so refreshing the
        // display never toggles Wi-Fi.
        wifiSwitch.setOnCheckedChangeListener(this);
    }

    public final void startSignalListeners() {
        // Creates one SignalState and listener per manager returned by CommonUtils. Index i ties
        // each listener to its manager and state slot, and updateSummary reads slots 0 and 1.
        telephonyManagers = CommonUtils.getPhoneManagers(getAppContext());
        int count = telephonyManagers.length;

        signalStates = new SignalState[count];
        for (int i = 0; i < count; i++) {
            signalStates[i] = new SignalState();
            signalStates[i].listener = new SignalListener(this, signalStates[i], i);
            telephonyManagers[i].listen(signalStates[i].listener, 0x141);
        }
    }

    public final void stopSignalListeners() {
        // Returns early when the listeners were never started or are already stopped, so repeated
        // calls do nothing.
        if (telephonyManagers == null || signalStates == null)
            return;

        int count = telephonyManagers.length;
        for (int i = 0; i < count; i++) {
            // Guards against the two arrays having different lengths.
            if (signalStates.length > i) {
                telephonyManagers[i].listen(signalStates[i].listener, PhoneStateListener.LISTEN_NONE);
            }
        }

        // With both arrays null, updateSummary shows SIM 1 as having no service and hides the
        // second SIM block until the listeners start again.
        telephonyManagers = null;
        signalStates = null;
    }

    /**
     * Redraws the APN switch and both SIM lines from the fragment's fields and signal states. It
     * returns at once if the activity is gone.
     */
    public static void updateSummary(NetworkSummaryFragment frag) {
        if (frag.isActivityGone()) return;

        lib3c_switch apnSwitch = frag.rootView.findViewById(R.id.switch_apn);
        // The listener is detached around setChecked, so reflecting the current state does not
        // start a NetworkToggleTask.
        apnSwitch.setOnCheckedChangeListener(null);
        apnSwitch.setChecked(frag.simOneEnabled || frag.simTwoEnabled);
        apnSwitch.setOnCheckedChangeListener(frag);

        if (!lib3c_root.rootAvailable) {
            apnSwitch.setVisibility(View.GONE);
        }

        final String networkLabel;
        final TextView carrierStatus = frag.rootView.findViewById(R.id.tv_mobile_information);

        String carrierOperator = null;
        String carrierMCC;
        String carrierMNC;
        final AppCompatImageView carrierImage = frag.rootView.findViewById(R.id.iv_mobile_signal);

        int[] newImages = frag.legacySignalIcons;
        int[] newImagesRegular = frag.signalIcons;
        int[] newImagesLight = frag.signalIconsLight;

        if (AppHelper.usesIconThemeSetOne()) {
            newImages = AppHelper.isLightTheme() ? newImagesLight : newImagesRegular;
        }

        // SIM 1 reads the first telephony manager. Its operator string is split into a three-digit
        // MCC and the rest as MNC; for example, 310260 gives 310 and 260.
        TelephonyManager telephonyManager = frag.telephonyManagers != null && frag.telephonyManagers.length > 0 ? frag.telephonyManagers[0] : null;
        if (telephonyManager != null)
            carrierOperator = telephonyManager.getNetworkOperator();
        carrierMCC = frag.getString(R.string.text_n_a);
        carrierMNC = frag.getString(R.string.text_n_a);

        if (carrierOperator != null && carrierOperator.length() != 0) {
            carrierMCC = carrierOperator.substring(0, 3);
            carrierMNC = carrierOperator.substring(3);
        }

        // Every check is needed because stopped listeners leave signalStates null, which falls
        // through to the no-service text.
        if (frag.hasSimOne
                && frag.signalStates != null
                && frag.signalStates.length > 0
                && frag.signalStates[0] != null) {
            SignalState sig = frag.signalStates[0];

            int strength = sig.level;
            String netType;

            // The first matching flag wins, in the order LTE, GSM, CDMA; EVDO is the fallback when
            // none is set.
            if (sig.lte) {
                netType = "LTE";
            } else if (sig.gsm) {
                netType = "GSM";
            } else if (sig.cdma) {
                netType = "CDMA";
            } else {
                netType = "EVDO";
            }

            if (frag.simName1 != null) {
                StringBuilder sb = new StringBuilder(netType).append(" - ");
                sb.append(frag.simName1);
                netType = sb.toString();
            }

            networkLabel = netType;

            String dataSummary = frag.getString(R.string.text_data_summary,
                    frag.simOneEnabled ? frag.getString(R.string.text_yes) : frag.getString(R.string.text_no),
                    networkLabel,
                    String.valueOf(frag.signalStates[0].dbm > 0 ? -frag.signalStates[0].dbm : frag.signalStates[0].dbm),
                    strength + "%",
                    carrierMCC,
                    carrierMNC);

            carrierStatus.setText(dataSummary);

            // The level is treated as a percentage: with five icons, 50 gives 4*50/100 = 2. The
            // range check leaves the previous icon when the index falls outside the array, for
            // example level -30 gives -1.
            int index = (newImages.length - 1) * strength / 100;
            if (index >= 0 && index < newImages.length) {
                carrierImage.setImageResource(newImages[index]);
            }
        } else {
            carrierStatus.setText(R.string.text_data_no_service);
            carrierImage.setImageResource(newImages[0]);
        }

        // A second telephony manager makes the second SIM block visible; without one the block is
        // hidden, if the layout has it.
        TelephonyManager telephonyManager2 = frag.telephonyManagers != null && frag.telephonyManagers.length > 1 ? frag.telephonyManagers[1] : null;
        if (telephonyManager2 != null) {
            frag.rootView.findViewById(R.id.second_sim).setVisibility(View.VISIBLE);

            final AppCompatImageView carrierImage2 = frag.rootView.findViewById(R.id.iv_mobile_signal2);
            final TextView carrierStatus2 = frag.rootView.findViewById(R.id.tv_mobile_information2);

            carrierOperator = telephonyManager2.getNetworkOperator();
            carrierMCC = frag.getString(R.string.text_n_a);
            carrierMNC = frag.getString(R.string.text_n_a);

            if (carrierOperator != null && carrierOperator.length() != 0) {
                carrierMCC = carrierOperator.substring(0, 3);
                carrierMNC = carrierOperator.substring(3);
            }

            // Same formatting as SIM 1, but using simTwoEnabled, simName2 and signalStates[1].
            if (frag.hasSimTwo) {
                SignalState sig = frag.signalStates[1];
                String netType;

                int strength = sig.level;

                if (sig.lte) {
                    netType = "LTE";
                } else if (sig.gsm) {
                    netType = "GSM";
                } else if (sig.cdma) {
                    netType = "CDMA";
                } else {
                    netType = "EVDO";
                }

                if (frag.simName2 != null) {
                    StringBuilder sb = new StringBuilder(netType).append(" - ");
                    sb.append(frag.simName2);
                    netType = sb.toString();
                }

                String dataSummary = frag.getString(R.string.text_data_summary,
                        frag.simTwoEnabled ? frag.getString(R.string.text_yes) : frag.getString(R.string.text_no),
                        netType,
                        String.valueOf(frag.signalStates[1].dbm > 0 ? -frag.signalStates[1].dbm : frag.signalStates[1].dbm),
                        strength + "%",
                        carrierMCC,
                        carrierMNC);

                carrierStatus2.setText(dataSummary);
                int index = (newImages.length - 1) * strength / 100;

                if (index >= 0 && index < newImages.length) {
                    carrierImage2.setImageResource(newImages[index]);
                }
            } else {
                carrierStatus2.setText(R.string.text_data_no_service);
                carrierImage2.setImageResource(newImages[0]);
            }
        } else {
            View second = frag.rootView.findViewById(R.id.second_sim);
            if (second != null)
                second.setVisibility(View.GONE);
        }
    }
}
