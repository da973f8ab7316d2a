/*
 * Shows the mobile signal averaged over all phone managers, one per SIM slot. A static SignalState
 * array, shared by every instance, holds one state per slot, and each state has a listener
 * registered for signal-strength and service-state changes. Registration is posted to the main
 * looper, so until it runs currentSignals returns null and both getters return 0. The constructor
 * starts listening, and finalize unregisters and clears the array. Because the array is static,
 * finalizing one instance also stops updates for the others until the next currentSignals call.
 */
package lib3c.widgets.network;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.core.CommonUtils;
import app.core.DateFormats;
import app.core.SignalState;
import app.core.SignalListener;
import app.core.StringUtils;

import lib3c.widgets.data.lib3c_widget_config;
import lib3c.widgets.data.lib3c_widget_data;

public class at_widget_data_signal_apn extends lib3c_widget_data {
    /*
     * Latest signals, cached per SIM card
     */

    // current signals
    private static SignalState[] signals = null;
    
    private void startListening() {
        TelephonyManager[] phones = CommonUtils.getPhoneManagers(context);
        int num_phones = phones.length;
        // Rebuilds only when there is no array or the slot count has changed. Old listeners are
        // removed first so none stay registered.
        if (signals == null || signals.length != num_phones) {
            unlisten();
            signals = new SignalState[num_phones];
            for (int slot = 0; slot < num_phones; slot++) {
                signals[slot] = new SignalState();
                signals[slot].listener = new SignalListener(signals[slot]);
                // Each slot's listener writes into its own SignalState, which the getters read.
                phones[slot].listen(signals[slot].listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
            }
        }        
    }
    
    private void listen() {
        // Posting to a handler on the main looper makes startListening run on the main thread.
        Handler ui = new Handler(context.getMainLooper());
        ui.post(() -> startListening());
    }
    
    private void unlisten() {
        if (signals != null) {
            TelephonyManager[] phones = CommonUtils.getPhoneManagers(context);
            int num_phones = phones.length;
            for (int slot = 0; slot < num_phones; slot++) {
                // Guards against more phone managers than stored slots when the slot count has
                // changed.
                if (signals.length > slot)
                    phones[slot].listen(signals[slot].listener, PhoneStateListener.LISTEN_NONE);
            }
        }
        signals = null;
    }
    
    private SignalState[] currentSignals() {
        if (signals == null) {
            // The posted registration runs later, so this call still returns null and callers must
            // handle it.
            listen();
        }
        return signals;
    }
    
    public at_widget_data_signal_apn(Context context, lib3c_widget_config widget_config) {
        super(context, widget_config);
        listen();
    }
    
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        unlisten();
    }
    
    @Override
    public int getDataPercent() {
        int sum = 0;
        SignalState[] sigs = currentSignals();
        if (sigs != null) {
            for (SignalState s : sigs)
                sum += s.level;
            // With no phone managers the array is empty, and returning 0 here avoids dividing by
            // zero.
            if (sigs.length == 0)
                return 0;
            // Integer average of the slot levels; for example, levels 3 and 1 give 2.
            return sum / sigs.length;
        }
        return 0;
    }

    @Override
    public int getDataRaw() {
        int sum = 0;
        SignalState[] sigs = currentSignals();
        if (sigs != null) {
            for (SignalState s : sigs)
                sum += s.dbm > 0 ? s.dbm : -s.dbm;
            if (sigs.length == 0)
                return 0;
            return sum / sigs.length;
        }
        return 0;
    }
    
    @Override
    public boolean isScalable() {
        return false;
    }

    @Override
    public String getDataString() {
        // show_percent chooses between the average level as a percent and the average dBm.
        if (widget_config.show_percent)
            return DateFormats.formatPercent(getDataPercent());
        else 
            return StringUtils.appendInt(new StringBuilder(), -getDataRaw(), " dBm"); 
    }
    
    @Override
    public int getIconMaterial(boolean dark_theme) {
        return dark_theme ? ccc71.nm.R.drawable.ic_action_apn_light : ccc71.nm.R.drawable.ic_action_apn;
    }
}
