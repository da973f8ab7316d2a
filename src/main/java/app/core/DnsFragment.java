/*
 * Shows an enable switch and eight octet fields for the mobile and Wi-Fi DNS addresses, and writes
 * edits back to the shared DnsPreferences object. onCreate loads the settings before onCreateView
 * fills the fields. applyFilter loads DNS data and starts listening for network changes;
 * clearFilter stops listening and saves. Saving parses the fields, stores the settings string
 * under the "dns" key and hands the settings to DnsApplyTask. While the user types, focus moves
 * along dnsFieldIds once an octet is complete.
 */
package app.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import ccc71.nm.R;

import java.lang.ref.WeakReference;

import lib3c.app.network.services.at_connection_service;
import lib3c.ui.widgets.lib3c_switch;

/**
 * Fragment to show and edit the DNS settings
 */
@SuppressWarnings({"WeakerAccess", "deprecation"})
public class DnsFragment extends TabContent implements CompoundButton.OnCheckedChangeListener, TextWatcher {
    public static final int DEFAULT_INDEX = 0;
    // GUI items
    public final int[] dnsFieldIds = {
            R.id.mobile_dns1_1, R.id.mobile_dns1_2, R.id.mobile_dns1_3, R.id.mobile_dns1_4,
            R.id.wifi_dns1_1, R.id.wifi_dns1_2, R.id.wifi_dns1_3, R.id.wifi_dns1_4
    };
    // Loaded in onCreate and used by every method here. The fields edit only mobileDns and
    // wifiDns; the alternate arrays are only read, in loadDnsData.
    public DnsPreferences dnsSettings;
    // Set by applyFilter on Android N and later. clearFilter unregisters it and sets it back to
    // null, and checks it before legacyCallback.
    public NetworkCallbackHolder networkCallback;
    public LegacyNetworkCallback legacyCallback;

    @Override
    public final String getHelpURL() {
        return "https://help.example/wp/?page_id=275";
    }

    public final void loadDnsData() {
        // run the work task when mobile or Wi-Fi has no DNS server set
        if ((DnsPreferences.sum(this.dnsSettings.mobileDns) == 0 &&
                DnsPreferences.sum(this.dnsSettings.mobileDnsAlt) == 0) ||
                (DnsPreferences.sum(this.dnsSettings.wifiDns) == 0 &&
                DnsPreferences.sum(this.dnsSettings.wifiDnsAlt) == 0)) {
            new WorkTask(this, 0).execute();
        }
        new NetworkTask(this, 0).execute();
    }

    // The fragment stops watching the field while its text is set, so filling a field in code does
    // not run afterTextChanged and move focus. rootView must exist and hold an EditText with this
    // id.
    public final void setDnsField(int id, int data) {
        EditText view = this.rootView.findViewById(id);
        view.removeTextChangedListener(this);
        view.setText(String.valueOf(data));
        view.addTextChangedListener(this);
    }

    @Override
    public final void applyFilter() {
        super.applyFilter();

        // load the DNS values
        this.loadDnsData();

        // listen for network changes
        if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.N)) {
            // The callback holds the fragment only through a WeakReference, so a registered
            // callback does not keep this fragment reachable.
            NetworkCallbackHolder callback = new NetworkCallbackHolder();
            callback.fragment = new WeakReference<>(this);
            callback.context = getAppContext();
            ConnectivityManager manager = (ConnectivityManager) callback.context.getSystemService("connectivity");
            // The callback is stored even when no ConnectivityManager is returned; clearFilter
            // repeats the same null check before unregistering.
            if (manager != null) {
                manager.registerDefaultNetworkCallback(callback);
            }
            this.networkCallback = callback;
        } else {
            // Below Android N the connectivity broadcast is used instead. The receiver is
            // registered on the context from getAppContext and is removed later through
            // LegacyNetworkCallback.unregister.
            this.legacyCallback = new LegacyNetworkCallback(this);
            getAppContext().registerReceiver(this.legacyCallback, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public final void clearFilter() {
        super.clearFilter();

        // stop listening for network changes
        if (this.networkCallback != null) {
            if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.N)) {
                NetworkCallbackHolder callback = this.networkCallback;
                ConnectivityManager manager = (ConnectivityManager) callback.context.getSystemService("connectivity");
                if (manager != null) {
                    manager.unregisterNetworkCallback(callback);
                }
            }
            this.networkCallback = null;
        } else if (this.legacyCallback != null) {
            this.legacyCallback.unregister();
            this.legacyCallback = null;
        }

        // nothing to save without a view
        if (this.rootView == null) {
            return;
        }

        this.saveDnsFields();
    }

    // Reads the switch and each octet field back into dnsSettings. A field whose text is empty or
    // not a number keeps its earlier value, because the parse exception is swallowed. The settings
    // are then persisted and applied.
    public final void saveDnsFields() {
        // update the settings from the fields
        lib3c_switch check = this.rootView.findViewById(R.id.cb_enable);
        this.dnsSettings.enabled = check.isChecked();
        EditText mobileDns1_1 = this.rootView.findViewById(R.id.mobile_dns1_1);
        try {
            int data = Integer.parseInt(mobileDns1_1.getText().toString());
            this.dnsSettings.mobileDns[0] = data;
        } catch (Exception ignored) {
        }
        EditText mobileDns1_2 = this.rootView.findViewById(R.id.mobile_dns1_2);
        try {
            int data = Integer.parseInt(mobileDns1_2.getText().toString());
            this.dnsSettings.mobileDns[1] = data;
        } catch (Exception ignored) {
        }
        EditText mobileDns1_3 = this.rootView.findViewById(R.id.mobile_dns1_3);
        try {
            int data = Integer.parseInt(mobileDns1_3.getText().toString());
            this.dnsSettings.mobileDns[2] = data;
        } catch (Exception ignored) {
        }
        EditText mobileDns1_4 = this.rootView.findViewById(R.id.mobile_dns1_4);
        try {
            int data = Integer.parseInt(mobileDns1_4.getText().toString());
            this.dnsSettings.mobileDns[3] = data;
        } catch (Exception ignored) {
        }

        EditText wifiDns1_1 = this.rootView.findViewById(R.id.wifi_dns1_1);
        try {
            int data = Integer.parseInt(wifiDns1_1.getText().toString());
            this.dnsSettings.wifiDns[0] = data;
        } catch (Exception ignored) {
        }
        EditText wifiDns1_2 = this.rootView.findViewById(R.id.wifi_dns1_2);
        try {
            int data = Integer.parseInt(wifiDns1_2.getText().toString());
            this.dnsSettings.wifiDns[1] = data;
        } catch (Exception ignored) {
        }
        EditText wifiDns1_3 = this.rootView.findViewById(R.id.wifi_dns1_3);
        try {
            int data = Integer.parseInt(wifiDns1_3.getText().toString());
            this.dnsSettings.wifiDns[2] = data;
        } catch (Exception ignored) {
        }
        EditText wifiDns1_4 = this.rootView.findViewById(R.id.wifi_dns1_4);
        try {
            int data = Integer.parseInt(wifiDns1_4.getText().toString());
            this.dnsSettings.wifiDns[3] = data;
        } catch (Exception ignored) {
        }

        // Stored as dnsSettings.toString() under the "dns" key; onCheckedChanged writes the same
        // key in the same way.
        PreferenceEditor _ced = AppHelper.newEditor();
        _ced.putCached("dns", this.dnsSettings.toString());
        AppHelper.commitEditor(_ced);

        // apply the settings
        Object[] params = {getAppContext(), this.dnsSettings};
        new DnsApplyTask(1, params);
    }

    // Fills the fields in dnsFieldIds order through setDnsField, so loading values never moves
    // focus; rootView is required.
    public final void populateFields() {
        this.setDnsField(R.id.mobile_dns1_1, this.dnsSettings.mobileDns[0]);
        this.setDnsField(R.id.mobile_dns1_2, this.dnsSettings.mobileDns[1]);
        this.setDnsField(R.id.mobile_dns1_3, this.dnsSettings.mobileDns[2]);
        this.setDnsField(R.id.mobile_dns1_4, this.dnsSettings.mobileDns[3]);

        this.setDnsField(R.id.wifi_dns1_1, this.dnsSettings.wifiDns[0]);
        this.setDnsField(R.id.wifi_dns1_2, this.dnsSettings.wifiDns[1]);
        this.setDnsField(R.id.wifi_dns1_3, this.dnsSettings.wifiDns[2]);
        this.setDnsField(R.id.wifi_dns1_4, this.dnsSettings.wifiDns[3]);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.dnsSettings = CommonUtils.getDnsSettings();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateLayout(container, inflater, R.layout.at_network_dns);

        // set listeners
        lib3c_switch cb = this.rootView.findViewById(R.id.cb_enable);
        // The state is set before the listener is attached, so restoring it does not run
        // onCheckedChanged and save.
        cb.setChecked(this.dnsSettings.enabled);
        cb.setOnCheckedChangeListener(this);

        if (!AppHelper.hasTelephony(getAppContext())) {
            this.rootView.findViewById(R.id.phone_support).setVisibility(View.GONE);
        }

        // populate fields
        this.populateFields();

        return this.rootView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // By the time this runs the switch already shows the new state, so saveDnsFields stores
        // that state too. Setting enabled and committing again below writes the same value.
        this.saveDnsFields();

        this.dnsSettings.enabled = isChecked;

        PreferenceEditor _ced = AppHelper.newEditor();
        _ced.putCached("dns", this.dnsSettings.toString());
        AppHelper.commitEditor(_ced);

        // Only enabling asks for the Doze exemption, and only on a battery-optimized device.
        if (isChecked && UiHelper.isBatteryOptimized(this.getActivity())) {
            ViewHelpers.requestDozeWhitelisting(this.getActivity());
        }

        at_connection_service.updateReceiverState(getAppContext(), false);
        AppListLoader _listLoader = new AppListLoader();
        _listLoader.executeParallel(new Context[]{getAppContext()});
        new Handler().postDelayed(new DelayedAction(this, 8), 250);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // nothing to do here
    }

    // Treats the text as one octet. Three digits, or two digits above 25, mean no further digit
    // can keep it within 255, so focus moves on. For example, "19" stays (192 is still possible),
    // "30" moves (300 is too large) and "192" moves. Text that does not parse leaves val at 0, so
    // only its length counts.
    @Override
    public final void afterTextChanged(final Editable s) {
        int len = s.length();
        String text = s.toString();
        int val = 0;
        try {
            val = Integer.parseInt(text);
        } catch (NumberFormatException ignored) {
        }
        // Move to the next field once the address part is complete
        if (len == 3 || (len == 2 && val > 25)) {
            // The focused field sits inside nested LinearLayouts, so the loop follows
            // getFocusedChild down until it reaches a view that is not a LinearLayout.
            View focus = this.rootView.getFocusedChild();
            while (focus instanceof LinearLayout) {
                focus = ((LinearLayout) focus).getFocusedChild();
            }
            int focusId = -1;
            if (focus != null) {
                focusId = focus.getId();
            }
            // Replaces the focused id with the next id in dnsFieldIds, wrapping from the last
            // Wi-Fi octet to the first mobile octet. An id not in the list is kept, so focus stays
            // where it is. With nothing focused the id stays -1.
            for (int i = 0, count = this.dnsFieldIds.length - 1; i <= count; ++i) {
                if (this.dnsFieldIds[i] == focusId) {
                    if (i < count) {
                        focusId = this.dnsFieldIds[i + 1];
                    } else {
                        focusId = this.dnsFieldIds[0];
                    }
                    break;
                }
            }

            focus = this.rootView.findViewById(focusId);
            if (focus != null) {
                focus.requestFocus();
            }
        }
    }
}
