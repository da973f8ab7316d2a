package app.core;

import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Keeps a SignalState up to date with the signal strengths reported for its SIM slot.
 */
public class SignalListener extends PhoneStateListener {
	public final SignalState state;

	// the summary tab whose SIM slot this listener reports, if any
	public NetworkSummaryFragment fragment;
	public int slot;

	public SignalListener(SignalState state) {
		this.state = state;
	}

	public SignalListener(NetworkSummaryFragment fragment, SignalState state, int slot) {
		this.state = state;
		this.fragment = fragment;
		this.slot = slot;
	}

	@Override
	public void onServiceStateChanged(ServiceState service) {
		if (fragment == null || service == null) return;
		boolean inService = service.getState() == ServiceState.STATE_IN_SERVICE;
		String name = inService ? service.getOperatorAlphaLong() : null;
		if (slot == 0) {
			fragment.hasSimOne = inService;
			fragment.simName1 = name;
		} else {
			fragment.hasSimTwo = inService;
			fragment.simName2 = name;
		}
	}

	@Override
	public void onDataConnectionStateChanged(int dataState) {
		if (fragment == null) return;
		if (slot == 0) fragment.simOneEnabled = dataState == TelephonyManager.DATA_CONNECTED;
		else fragment.simTwoEnabled = dataState == TelephonyManager.DATA_CONNECTED;
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signal) {
		if (signal == null) return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			List<CellSignalStrength> cells = signal.getCellSignalStrengths();
			if (cells.isEmpty()) return;
			CellSignalStrength cell = cells.get(0);
			state.dbm = cell.getDbm();
			// levels run from 0 (none) to 4 (great)
			state.level = cell.getLevel() * 25;
			state.lte = cell instanceof CellSignalStrengthLte;
			state.cdma = cell instanceof CellSignalStrengthCdma;
			state.gsm = !state.lte && !state.cdma;
		} else {
			state.lte = false;
			state.gsm = signal.isGsm();
			state.cdma = !state.gsm;
			if (state.gsm) {
				// GSM strength is an ASU value from 0 to 31, 99 when unknown
				int asu = signal.getGsmSignalStrength();
				if (asu == 99) asu = 0;
				state.dbm = -113 + 2 * asu;
				state.level = asu * 100 / 31;
			} else {
				state.dbm = signal.getCdmaDbm();
				state.level = signal.getLevel() * 25;
			}
		}
	}
}
