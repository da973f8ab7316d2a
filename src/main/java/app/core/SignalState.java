package app.core;

import android.telephony.PhoneStateListener;

/**
 * Last mobile signal seen on one SIM slot: strength in dBm, level in percent and the radio type.
 */
public class SignalState {
	public PhoneStateListener listener;
	public int dbm;
	public int level;
	public boolean lte;
	public boolean gsm;
	public boolean cdma;
}
