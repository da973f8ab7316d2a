package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import ccc71.at.activities.network.at_network_tabs;
import ccc71.nm.R;
import lib3c.networks.lib3c_wifi_receiver;
import lib3c.ui.widgets.lib3c_switch;

@RunWith(RobolectricTestRunner.class)
public class NetworkSummaryFragment_test {
    private Application app;
    private WifiManager wifi;
    private ActivityController<at_network_tabs> controller;

    @After
    public void close() {
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    @Before
    public void connectWifi() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(wifiInfo("\"TestNet\"", -70));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static WifiInfo wifiInfo(String ssid, int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setLinkSpeed(54);
        shadowOf(info).setFrequency(2412);
        return info;
    }

    private NetworkSummaryFragment start() throws InterruptedException {
        controller = Robolectric.buildActivity(at_network_tabs.class, new Intent()).setup();
        settle();
        for (Object tab : controller.get().tabs) {
            if ("info".equals(((FragmentInfo) tab).tag)) return (NetworkSummaryFragment) ((FragmentInfo) tab).fragment;
        }
        return null;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    @Test
    public void summaryShowsWifiAndFollowsItsBroadcasts() throws Exception {
        NetworkSummaryFragment fragment = start();
        String shown = text(R.id.tv_wifi_information);
        assertTrue(shown, shown.contains("TestNet"));
        assertTrue(shown, shown.contains("2.4GHz - 54Mbps"));
        assertTrue(shown, shown.contains("-70 dBm (66%)"));

        // with the timer stopped, only the wifi receiver updates the tab
        fragment.refreshTimer.cancel();
        Intent change = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra("wifiInfo", wifiInfo("\"Other\"", -50));
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        shown = text(R.id.tv_wifi_information);
        assertTrue(shown, shown.contains("Other") && shown.contains("(100%)"));

        wifi.setWifiEnabled(false);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.text_enable_wifi), text(R.id.tv_wifi_information));
        assertFalse(((lib3c_switch) controller.get().findViewById(R.id.switch_wifi)).isChecked());

        // leaving the screen drops the receiver
        controller.pause();
        for (android.content.BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(change)) {
            assertFalse(receiver instanceof lib3c_wifi_receiver);
        }
    }

    @Test
    public void summaryShowsTheMobileNetworkFromTheSignalListener() throws Exception {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkOperator("310260");
        start();
        assertEquals(app.getString(R.string.text_data_no_service), text(R.id.tv_mobile_information));

        ServiceState service = new ServiceState();
        service.setState(ServiceState.STATE_IN_SERVICE);
        service.setOperatorName("TestTel", "TT", "310260");
        shadowOf(phone).setServiceState(service);
        shadowOf(phone).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        String shown = text(R.id.tv_mobile_information);
        assertTrue(shown, shown.contains("TestTel"));
        assertTrue(shown, shown.contains("Data enabled: " + app.getString(R.string.text_yes)));
        assertTrue(shown, shown.contains("MCC: 310 MNC: 260"));
    }

    @Test
    public void summaryActionsToggleWifiShareAndKeepRefreshing() throws Exception {
        // with the companion app installed the wifi switch shows without root
        PackageInfo companion = new PackageInfo();
        companion.packageName = "ccc71.ws";
        shadowOf(app.getPackageManager()).installPackage(companion);
        NetworkSummaryFragment fragment = start();
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        settle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("TestNet"));

        lib3c_switch wifiSwitch = controller.get().findViewById(R.id.switch_wifi);
        assertEquals(View.VISIBLE, wifiSwitch.getVisibility());
        wifiSwitch.performClick();
        for (int i = 0; i < 20 && wifi.isWifiEnabled(); i++) Thread.sleep(50);
        assertFalse(wifi.isWifiEnabled());

        // play opens the framework's dialog-style context menu; a choice keeps the timer running while the screen is paused
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_play));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu != null && menu.isShowing());
        ListView choices = menu.getListView();
        choices.performItemClick(null, 1, choices.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.timerEndTime > System.currentTimeMillis() + 60000);
        controller.pause();
        assertNotNull(fragment.refreshTimer);
        fragment.timerEndTime = 1;
        controller.resume().pause();
        assertNull(fragment.refreshTimer);
    }
}
