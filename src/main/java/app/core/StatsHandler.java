/*
 * Answers requests on the main looper in one of three roles fixed by the constructor: serializing
 * the system battery stats object, building a per-app power summary, or updating a progress
 * activity. The first two roles marshall their result into a byte array and stream it back over
 * msg.replyTo. They send a size message (what 2), then chunk messages (what 3) of at most 1024
 * bytes, and a failure message (what 4) if anything cannot be sent. The receiver must join the
 * chunks in arrival order and can check the total against the announced size. handleMessage only
 * dispatches on mode, which never changes after construction.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import ccc71.nm.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

import lib3c.battery.lib3c_apps_stats;
import lib3c.battery.lib3c_stats_service;
import lib3c.battery.utils.ccc71_bs_wl;
import lib3c.ui.progress.lib3c_ui_progress;

public final class StatsHandler extends Handler
{
	// 0: battery stats parcel, 1: per app stats, 2: progress dialog updates
	public final int mode;
	/**
	 * Holds the application Context in mode 0, the lib3c_stats_service in mode 1 and a
	 * WeakReference to the progress activity in mode 2. Each handler casts it to the matching
	 * type, so mode and target must always be set together.
	 */
	public final Object target;

	public StatsHandler(Context context) {
		super(Looper.getMainLooper());
		mode = 0;
		// Only the application context is kept, so a short-lived context passed in is not retained
		// by this handler.
		target = context.getApplicationContext();
	}

	public StatsHandler(lib3c_stats_service context) {
		super(Looper.getMainLooper());
		mode = 1;
		target = context;
	}

	public StatsHandler(lib3c_ui_progress activity) {
		super(Looper.getMainLooper());
		mode = 2;
		// The activity is held weakly so it can be collected after it closes;
		// handleMessageProgress then drops its messages.
		target = new WeakReference<>(activity);
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (mode) {
			case 0:
				handleMessageBatteryStats(msg);
				break;
			case 1:
				handleMessageAppStats(msg);
				break;
			case 2:
				handleMessageProgress(msg);
				break;
			default:
				break;
		}
	}

	/**
	 * Announces how many bytes will follow, as a what=2 message carrying an int under "size". It
	 * returns false when the reply Messenger throws RemoteException, so the caller sends a failure
	 * instead of chunks. Both branches send the same message; only mode 0 logs the error.
	 * msg.replyTo must be non-null.
	 */
	public final boolean sendChunkSize(Message msg, int size) {
		switch (mode) {
			case 0:
				Message chunkSize = this.obtainMessage();
				Bundle chunkBundle = new Bundle();
				chunkBundle.putInt("size", size);
				chunkSize.setData(chunkBundle);
				chunkSize.what = 2;
				try {
					msg.replyTo.send(chunkSize);
				} catch (android.os.RemoteException e) {
					Log.e("3c.stats", "Failed to send reply chunk size", e);
					return false;
				}
				return true;
			default:
				chunkSize = this.obtainMessage();
				chunkBundle = new Bundle();
				chunkBundle.putInt("size", size);
				chunkSize.setData(chunkBundle);
				chunkSize.what = 2;
				try {
					msg.replyTo.send(chunkSize);
				} catch (android.os.RemoteException e) {
					return false;
				}
				return true;
		}
	}

	/**
	 * Copies data[original_offset .. original_offset+chunk_size) into a new array and sends it
	 * under "chunk" as what=3. On RemoteException it retries the same message once after 50 ms. A
	 * second failure returns false. The range must lie inside data or arraycopy throws.
	 */
	public final boolean sendChunk(Message msg, byte[] data, int original_offset, int chunk_size) {
		switch (mode) {
			case 0:
				byte chunk[] = new byte[chunk_size];
				System.arraycopy(data, original_offset, chunk, 0, chunk_size);
				Message m = this.obtainMessage();
				Bundle b = new Bundle();
				b.putByteArray("chunk", chunk);
				m.setData(b);
				m.what = 3;
				try {
					msg.replyTo.send(m);
				} catch (android.os.RemoteException e) {
					try {
						// This sleep runs on the main looper, so every failed chunk blocks the UI
						// thread for 50 ms.
						android.os.SystemClock.sleep(50);
						msg.replyTo.send(m); // retry
					} catch (android.os.RemoteException e2) {
						Log.e("3c.stats", "Failed twice to send reply chunk " + original_offset, e2);
						return false;
					}
				}
				return true;
			default:
				chunk = new byte[chunk_size];
				System.arraycopy(data, original_offset, chunk, 0, chunk_size);
				m = this.obtainMessage();
				b = new Bundle();
				b.putByteArray("chunk", chunk);
				m.setData(b);
				m.what = 3;
				try {
					msg.replyTo.send(m);
				} catch (android.os.RemoteException e) {
					try {
						android.os.SystemClock.sleep(50);
						msg.replyTo.send(m); // retry
					} catch (android.os.RemoteException e2) {
						return false;
					}
				}
				return true;
		}
	}

	/**
	 * Sends a bare what=4 message. A send error is only logged in mode 0 and is ignored in the
	 * other modes, so the requester may never learn of the failure.
	 */
	public final void sendFailure(Message msg) {
		switch (mode) {
			case 0:
				Message failure = this.obtainMessage();
				failure.what = 4;
				try {
					msg.replyTo.send(failure);
				} catch (android.os.RemoteException e1) {
					Log.e("3c.stats", "Failed to send failure information", e1);
				}
				break;
			default:
				failure = this.obtainMessage();
				failure.what = 4;
				try {
					msg.replyTo.send(failure);
				} catch (android.os.RemoteException e1) {
				}
				break;
		}
	}

	/**
	 * Only what=1 is answered. BatteryStatsImpl is reached by class name through reflection, and
	 * its writeToParcel output becomes the reply.
	 */
	private void handleMessageBatteryStats(Message msg) {
		if (msg.what == 1) {
			// Create a stats containing object
			BatteryStatsReader bs = new BatteryStatsReader((Context) this.target);
			Parcel devicelevel = null;
			byte[] data = null;
			// Stats are loaded only if the reader did not already hold them. If they are still
			// null, the reply is a failure.
			if (bs.statsData == null) {
				bs.refreshStats();
			}
			if (bs.statsData != null) {
				try {
					java.lang.reflect.Method writeToParcel;
					ClassLoader cl = bs.appContext.getClassLoader();
					// Any failure here, whether the class, the method or the invoke, is caught and
					// leaves devicelevel null, which ends in sendFailure.
					Class<?> batteryStatsImpl = cl.loadClass("com.android.internal.os.BatteryStatsImpl");
					writeToParcel = batteryStatsImpl.getMethod("writeToParcel", Parcel.class, int.class);
					devicelevel = Parcel.obtain();
					writeToParcel.invoke(bs.statsData, devicelevel, 0);
				} catch (Exception e) {
					Log.e("3c.stats", "Failed to save battery stats references", e);
					if (devicelevel != null) devicelevel.recycle();
					devicelevel = null;
				}
			}
			Bundle reply = new Bundle();
			if (devicelevel != null) {
				// marshall takes the raw parcel bytes before recycle returns the Parcel to the
				// pool, so the bytes stay valid after recycling.
				data = devicelevel.marshall();
				Log.v("3c.stats", "Preparing reply size:" + data.length);
				reply.putByteArray("stats", data);
				devicelevel.recycle();
			} else {
				Log.e("3c.stats", "Could not gather statistics");
			}
			if (data != null) {
				if (sendChunkSize(msg, data.length)) {
					// Send data as chunks of 1kb
					int original_offset = 0;
					// Example: 2500 bytes go out as chunks of 1024, 1024 and 452 at offsets 0,
					// 1024 and 2048. On the first chunk that fails twice the loop sends what=4 and
					// stops, so the client may hold partial data followed by a failure.
					while (original_offset < data.length) {
						int chunk_size = data.length - original_offset;
						if (chunk_size > 1024) chunk_size = 1024;
						if (!sendChunk(msg, data, original_offset, chunk_size)) {
							sendFailure(msg);
							break;
						}
						original_offset += chunk_size;
					}
				} else {
					sendFailure(msg);
				}
			} else {
				sendFailure(msg);
			}
		}
	}

	/**
	 * arg1 packs the stats type above bit 8 and the sort mode in the low 8 bits; arg2 is a
	 * percentage. Example: arg1 0x203 gives what 2 and sortMode 3.
	 */
	private void handleMessageAppStats(final Message msg) {
		if (msg.what != 1) return;
		int what = msg.arg1 >> 8;
		int sortMode = msg.arg1 & 0xff;
		int percentage = msg.arg2;

		lib3c_stats_service context = (lib3c_stats_service) this.target;

		lib3c_apps_stats result = new lib3c_apps_stats();
		result.entries = new ArrayList<>();
		result.batteryStats = new ccc71_bs_wl(0, "", 0, 0, 0, 0);
		result.stateDurations = new long[5]; // one per screen brightness level
		result.statePowers = new double[5]; // one per screen brightness level

		StatsEntry entry;
		BatteryStatsReader bi = new BatteryStatsReader(context);

		int screenOnCount = 0;
		int screenOffCount = 0;
		// what 2 uses the since-charge count methods, other values use the plain ones. A missing
		// method or a failed invoke counts as 0.
		if (what == 2) {
			if (bi.screenOnDischargeSinceChargeMethod != null) {
				try {
					screenOnCount = (Integer) bi.screenOnDischargeSinceChargeMethod.invoke(bi.statsObject);
				} catch (Exception e) {
					screenOnCount = 0;
				}
			}
			if (bi.screenOffDischargeSinceChargeMethod != null) {
				try {
					screenOffCount = (Integer) bi.screenOffDischargeSinceChargeMethod.invoke(bi.statsObject);
				} catch (Exception e) {
					screenOffCount = 0;
				}
			}
		} else {
			if (bi.screenOnDischargeMethod != null) {
				try {
					screenOnCount = (Integer) bi.screenOnDischargeMethod.invoke(bi.statsObject);
				} catch (Exception e) {
					screenOnCount = 0;
				}
			}
			if (bi.screenOffDischargeMethod != null) {
				try {
					screenOffCount = (Integer) bi.screenOffDischargeMethod.invoke(bi.statsObject);
				} catch (Exception e) {
					screenOffCount = 0;
				}
			}
		}

		result.sampleCount = screenOnCount + screenOffCount;

		// Scaled from milliseconds to microseconds. The time queries below receive this value and
		// their results are divided by 1000.
		long now = SystemClock.elapsedRealtime() * 1000;
		result.wakeTime = now;

		long batteryRealtime = bi.getBatteryRealtime(what, now);
		// From here on result.wifiTime holds the battery realtime in microseconds and is passed as
		// the reference time to every later query.
		result.wifiTime = batteryRealtime;
		result.mobileTime = bi.getBatteryUptime(what, now)/1000;
		result.screenTime = bi.getScreenOnTime(what, result.wifiTime)/1000;
		result.cpuTime = bi.getWifiOnTime(what, result.wifiTime)/1000;
		result.rxBytes = bi.getWifiActiveTime(what, result.wifiTime)/1000;
		result.txPackets = bi.getCountByMethod(what, "getIdleTimeCounter")/1000;
		result.txBytes = bi.getCountByMethod(what, "getRxTimeCounter")/1000;
		result.rxPackets = bi.getCountByMethod(what, "getRxTimeCounter")/1000;
		// Both sides are reduced to seconds before comparing. Example: wifiTime 3,600,000,000
		// gives 3600 and cpuTime 3,600,000 gives 3600, so cpuTime is replaced by rxBytes.
		if (result.cpuTime/1000L >= result.wifiTime/1000000L) {
			// wifi on time reaches the battery time, use the active time instead
			result.cpuTime = result.rxBytes;
		}
		result.idleTime = bi.getBluetoothTime(what, result.wifiTime)/1000L;

		double powerscreen = 0d;
		if (bi.profile != null) {
			long mstmr = bi.getScreenOnTime(what, result.wifiTime)/1000L;
			double power = 0;
			PowerProfileReader profile = bi.profile;
			double full = profile.getPower("screen.full");
			// Bucket j is charged at full*(j+1)/5; with full 300 that runs from 60 for j=0 to 300
			// for j=4. mstmr starts as total screen-on time and loses each bucket's time, and
			// whatever remains is charged at screen.on.
			for (int j = 0; j < 5; ++j) {
				double amt = (full * (j + 1) / 5.0d);
				long ti = bi.getScreenBrightnessTime(j, what, result.wifiTime)/1000L;
				mstmr -= ti;
				power += ti * amt;
			}
			power += mstmr * profile.getPower("screen.on");
			powerscreen += power/1000d;
		}
		result.powerMobile = powerscreen;

		double powercpu = 0d;
		// Bluetooth time multiplied by the bluetooth.on rate; the result is stored in powerCpu.
		// Without a profile it stays 0.
		long timeon = bi.getBluetoothTime(what, result.wifiTime)/1000L;
		PowerProfileReader profile = bi.profile;
		if (profile != null) {
			powercpu = timeon * profile.getPower("bluetooth.on") / 1000;
		}
		result.powerCpu = powercpu;

		double total = 0d;
		// NaN terms are skipped so that one missing profile value cannot turn the whole total into
		// NaN.
		if (!Double.isNaN(powerscreen))
			total += powerscreen;
		if (!Double.isNaN(powercpu))
			total += powercpu;

		// A device with a phone radio gets the phone-idle label and the voice-call and
		// cell-standby rows; other devices get only the device-idle row.
		boolean samplePhone = false;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if ((tm != null) && (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) {
			samplePhone = true;
		}

		long idleTime = (result.wifiTime - bi.getScreenOnTime(what, result.wifiTime)) / 1000L;
		double d = 0d;
		profile = bi.profile;
		if (profile != null) {
			d = profile.getPower("cpu.idle") * idleTime / 1000;
		}
		// The idle row covers battery time minus screen-on time, in milliseconds. Pseudo rows use
		// uids -1, -2 and -3 and are later recognised by reference to choose their icons.
		ccc71_bs_wl idlePhone = new ccc71_bs_wl(-1, context.getString(samplePhone ? R.string.text_phone_idle : R.string.text_device_idle), (result.wifiTime - bi.getScreenOnTime(what, result.wifiTime)) / 1000L, 0, 0, 0);
		idlePhone.percent = d;

		ArrayList<ccc71_bs_wl> appStats = new ArrayList<>();
		appStats.add(idlePhone);

		ccc71_bs_wl voiceCalls = null;
		ccc71_bs_wl cellStandby = null;
		if (samplePhone) {
			long phoneOnTime = bi.getPhoneOnTime(what, result.wifiTime)/1000L;
			d = 0d;
			profile = bi.profile;
			if (profile != null) {
				d = profile.getPower("radio.active") * phoneOnTime / 1000;
			}
			voiceCalls = new ccc71_bs_wl(-2, context.getString(R.string.text_voice_calls), 0, bi.getPhoneOnTime(what, result.wifiTime)/1000L, 0, 0);
			voiceCalls.powerMah = d;
			appStats.add(voiceCalls);

			double phoneOnPower = 0.0;
			if (bi.profile != null) {
				for (int j = 0; j < 5; ++j) {
					// Microseconds become milliseconds through integer division, then seconds
					// through float division, before being multiplied by the indexed radio.on
					// rate.
					double strengthTime = bi.getPhoneSignalStrengthTime(j, what, result.wifiTime) / 1000L / 1000.0f;
					phoneOnPower += bi.profile.getAveragePowerIndexed(j, "radio.on") * strengthTime;
				}
				long phoneSignalScanningTime = 0;
				try {
					// A null method reference also throws here; the NullPointerException is caught
					// the same way and leaves the scanning time at 0.
					phoneSignalScanningTime = (Long) bi.phoneSignalScanningTimeMethod.invoke(bi.statsObject, result.wifiTime, what);
				} catch (Exception e) {
					// scanning time not available, count it as zero
				}
				double scanningTime = phoneSignalScanningTime / 1000L / 1000.0f;
				phoneOnPower += bi.profile.getPower("radio.scanning") * scanningTime;
			}
			// Standby time sums all five signal-strength buckets in milliseconds and is computed
			// even when no power profile is loaded.
			long totalTime = 0;
			for (int j = 0; j < 5; ++j) {
				totalTime += bi.getPhoneSignalStrengthTime(j, what, result.wifiTime)/1000L;
			}
			cellStandby = new ccc71_bs_wl(-3, context.getString(R.string.text_cell_standby), totalTime, 0, 0, 0);
			cellStandby.percent = phoneOnPower;
			appStats.add(cellStandby);
		}

		// Each app row gets a name. It is the package from uidInfo if present, otherwise the owner
		// name. If that is empty, equals the numeric uid or is "UID", wl.name is used. Anything
		// from the first '/' is cut, so "com.example/.Svc" becomes "com.example". If nothing is
		// found the name is "unknown-uid-" plus the uid.
		ArrayList<ccc71_bs_wl> uidStats = bi.getProcessStats(context, what);
		for (int i = 0; i < uidStats.size(); i++) {
			ccc71_bs_wl wl = uidStats.get(i);

			String name = wl.getOwnerName(context);
			String uidname = null;
			UidInfo it = wl.owner;
			if (it != null) {
				uidname = it.uidNamePackage;
			} else {
				uidname = name;
			}
			if ((uidname == null) || (uidname.length() == 0))
				uidname = name;
			if ((uidname == null) || (uidname.equals(String.valueOf(wl.uid))) || uidname.equals("UID")) {
				uidname = wl.name;
			}
			if (uidname != null) {
				int j = uidname.indexOf('/');
				if (j != -1)
					uidname = uidname.substring(0, j);
			} else
				uidname = "unknown-uid-" + wl.uid;
			wl.name = uidname;

			ccc71_bs_wl found = null;
			// The first existing row with the same uid or the same name absorbs every counter of
			// the new row, and the new row is dropped. Pseudo rows are included in this search.
			for (int j = 0; j < appStats.size(); ++j) {
				ccc71_bs_wl wl2 = appStats.get(j);
				if (wl.uid != wl2.uid && (!wl.name.equals(wl2.name)))
					continue;
				found = wl2;
				break;
			}
			if (found != null) {
				// we already have a process for that uid or name
				// so just add up results
				found.wakeType += wl.wakeType;
				found.duration += wl.duration;
				found.sleepTime += wl.sleepTime;
				found.startTime += wl.startTime;
				found.powerMah += wl.powerMah;
				found.percent += wl.percent;
				found.flags += wl.flags;
				wl = null;
			}
			if (wl != null) {
				//  It's a new one, add it
				appStats.add(wl);
			}
		}

		// Display time loses active time only when it is larger, and loses scan time only when
		// scan time is positive and smaller, so it never goes below zero.
		long wifiOn = bi.getWifiActiveTime(what, result.wifiTime) / 1000L; // microseconds to milliseconds
		long wifiDisplay = bi.getWifiOnTime(what, result.wifiTime) / 1000L; // microseconds to milliseconds
		long wifiScan = 0;
		if (bi.globalWifiRunningTimeMethod != null) {
			try {
				wifiScan = (Long) bi.globalWifiRunningTimeMethod.invoke(bi.statsObject, result.wifiTime, what)/1000L;
			} catch (Exception e) {
				wifiScan = 0;
			}
		}

		// The scan estimate is the global running time minus the reader's wifiTotalTime, and it
		// can be negative.
		wifiScan -= bi.wifiTotalTime;
		if (wifiDisplay > wifiOn) // prevents negative values
		{
			wifiDisplay -= wifiOn;
		}
		if (wifiDisplay > wifiScan && wifiScan > 0) {
			wifiDisplay -= wifiScan;
		}

		d = 0d;
		profile = bi.profile;
		if (profile != null) {
			double low = profile.getPower("wifi.on");
			double med = profile.getPower("wifi.active");
			// When the profile has no value for wifi.on or wifi.active, 20 and 100 are used as
			// rates.
			if (low == 0.0) {
				low = 20;
			}
			if (med == 0.0) {
				med = 100;
			}
			d = wifiDisplay * low / 1000;
			if (low == 0) {
				d += profile.getPower("wifi.controller.idle") * wifiScan / 3600;
			}
			d += wifiOn * med / 3600;
			if (med == 0) {
				// some devices do not have wifi power values, try using control values instead
				double rx = profile.getPower("wifi.controller.rx");
				d += (profile.getPower("wifi.controller.tx") + rx) * wifiOn / 7200;
			}
			// The controller counters are multiplied by their rates and added on top of the
			// time-based estimate.
			long idlecount = bi.getCountByMethod(what, "getIdleTimeCounter");
			long rxcount = bi.getCountByMethod(what, "getRxTimeCounter");
			long txcount = bi.getCountByMethod(what, "getTxTimeCounters");
			d += idlecount * profile.getPower("wifi.controller.idle") / 1000;
			d += rxcount * profile.getPower("wifi.controller.rx") / 1000;
			d += txcount * profile.getPower("wifi.controller.tx") / 1000;
		}
		result.powerWifi = d;

		if (!Double.isNaN(result.powerWifi))
			total += result.powerWifi;

		for (int i = 0; i < appStats.size(); ++i) {
			if (!Double.isNaN(appStats.get(i).powerMah))
				total += appStats.get(i).powerMah;
			if (!Double.isNaN(appStats.get(i).percent))
				total += appStats.get(i).percent;
		}
		// mss is computed with long arithmetic: sampleCount 40 and percentage 50 give 20. With mss
		// 0 the double division gives Infinity or NaN, and that result is then replaced by
		// |total2|.
		final double total2 = total / 1000d;

		long mss = result.sampleCount * percentage / 100;
		result.powerTotal = total2/mss;
		if (mss <= 0)
			result.powerTotal = Math.abs((float)total2/(float)1);
		result.powerScreen = total2;

		BatteryStatComparator bc = new BatteryStatComparator();
		bc.sortMode = sortMode;
		Collections.sort(appStats, bc);

		for (int i = 0; i < appStats.size(); i++) {
			ccc71_bs_wl wl = appStats.get(i);

			// Rows with too little of the measure selected by sortMode are dropped. Mode 2 tests
			// startTime, mode 1 tests duration, and mode 3 needs both small time and a power ratio
			// under 1000.
			if ((sortMode == 2 && wl.startTime < 1000L) ||
					(sortMode == 1 && wl.duration < 1000L) ||
					(sortMode == 3 && (wl.startTime + wl.sleepTime) < 1000L && (((wl.powerMah + wl.percent)/result.powerTotal) < 1000.0f))) {
				continue;
			}

			entry = new StatsEntry();
			entry.settings = wl;

			int lastIndex;
			// Pseudo rows get fixed drawable ids. Real rows are looked up by their resolved name
			// as a package.
			if (wl == cellStandby) {
				lastIndex = 2131231289;
				entry.lastIndex = lastIndex;
				lib3c_stats_service.checkMipmap(context, lastIndex);
			} else if (wl == idlePhone) {
				lastIndex = 2131231291;
				entry.lastIndex = lastIndex;
				lib3c_stats_service.checkMipmap(context, lastIndex);
			} else if (wl == voiceCalls) {
				lastIndex = 2131231293;
				entry.lastIndex = lastIndex;
				lib3c_stats_service.checkMipmap(context, lastIndex);
			} else {
				try {
					final PackageManager pkm = context.getPackageManager();
					// On success the display name becomes the app label and entry.label holds the
					// package name. If the package is unknown, a fallback drawable is used, label
					// is null and the resolved name stays.
					ApplicationInfo ai = pkm.getApplicationInfo(entry.settings.name, 0);
					wl.name = pkm.getApplicationLabel(ai).toString();
					entry.label = ai.packageName;
					pkm.getApplicationIcon(ai);
				} catch (PackageManager.NameNotFoundException e) {
					lastIndex = 2131231349;
					entry.lastIndex = lastIndex;
					lib3c_stats_service.checkMipmap(context, lastIndex);
					entry.label = null;
				}
			}

			// Integer truncation decides inclusion: a combined power of 999 gives mAh 0, so the
			// row is kept only if its time span also reaches one unit.
			long mAh = (long)((entry.settings.powerMah + entry.settings.percent) / 1000);
			long span = (entry.settings.duration + entry.settings.startTime + entry.settings.sleepTime) / 1000L;

			if (mAh > 0 || span > 0) {
				result.entries.add(entry);
				result.batteryStats.powerMah += entry.settings.powerMah;
				result.batteryStats.percent += entry.settings.percent;
				// If adding the duration overflows to a negative value, the aggregate duration is
				// reset to 0 instead of keeping the wrapped number.
				long total_time = result.batteryStats.duration + entry.settings.duration;
				if (total_time >= 0)
					result.batteryStats.duration = total_time;
				else
					result.batteryStats.duration = 0;
				result.batteryStats.sleepTime += entry.settings.sleepTime;
				result.batteryStats.wakeType += entry.settings.wakeType;
				result.batteryStats.flags += entry.settings.flags;
				result.batteryStats.startTime += entry.settings.startTime;
			}
		}

		// A separate PowerProfileReader supplies screen.full here, so this block runs even when
		// bi.profile is null.
		double maxlevel = new PowerProfileReader(context).getPower("screen.full");
		for (int i = 0; i < 5; ++i) {
			double amt = maxlevel;
			amt *= (i + 1);
			amt /= 5.0d;
			result.stateDurations[i] = bi.getScreenBrightnessTime(i, what, result.wifiTime)/1000L;
			result.statePowers[i] = amt*result.stateDurations[i]/1000000;
			result.powerIdle += result.statePowers[i];
		}
		result.powerIdle /= 1000.0;
		// Scaling by powerscreen/powerIdle and then dividing by 1,000,000 makes the five bucket
		// powers sum to powerscreen/1000.
		final double correction = powerscreen / result.powerIdle;
		for (int i = 0; i < 5; ++i) {
			result.statePowers[i] *= correction;
			result.statePowers[i] /= 1000000;
			result.stateDurations[i] /= 1000; // to milliseconds
		}

		// The finished summary is parcelled and streamed with the same size-then-chunks protocol
		// as mode 0.
		Parcel p = Parcel.obtain();
		result.writeToParcel(p, 0);

		Bundle reply = new Bundle();
		byte data[] = p.marshall();
		Log.v("3c.stats", "Preparing reply size:" + data.length);
		reply.putByteArray("stats", data);
		p.recycle();

		if (sendChunkSize(msg, data.length)) {
			// Send data as chunks of 1kb
			int original_offset = 0;
			while (original_offset < data.length) {
				int chunk_size = data.length - original_offset;
				if (chunk_size > 1024) chunk_size = 1024;
				if (!sendChunk(msg, data, original_offset, chunk_size)) {
					sendFailure(msg);
					break;
				}
				original_offset += chunk_size;
			}
		} else {
			sendFailure(msg);
		}
	}

	/**
	 * Messages are dropped once the activity is collected or finishing. what 1 closes it with no
	 * transition animation, what 3 updates its fields, and any other value is ignored.
	 */
	private void handleMessageProgress(Message msg) {
		// retrieve activity
		lib3c_ui_progress ui = ((WeakReference<lib3c_ui_progress>)target).get();
		if (ui == null || ui.isFinishing())
			return;

		switch (msg.what) {
			case 1:
				ui.finish();
				ui.overridePendingTransition(0, 0);
				break;
			case 3:
				Bundle bundle = msg.getData();
				// Strings replace the current text only when they are present.
				String msgx = bundle.getString("ccc71.progress.msg");
				if (msgx != null)
					ui.message = msgx;
				msgx = bundle.getString("ccc71.progress.msg2");
				if (msgx != null)
					ui.message2 = msgx;
				msgx = bundle.getString("android.intent.extra.TITLE");
				if (msgx != null)
					ui.title = msgx;
				// Progress values default to their current values, but the icon falls back to a
				// fixed resource id, so an update that omits the icon resets it.
				ui.iconRes = bundle.getInt("ccc71.progress.icon", 2131231584);
				ui.progress1 = bundle.getInt("ccc71.progress.1.progress", ui.progress1);
				ui.max1 = bundle.getInt("ccc71.progress.1.max", ui.max1);
				ui.type1 = bundle.getInt("ccc71.progress.1.type", ui.type1);
				ui.progress2 = bundle.getInt("ccc71.progress.2.progress", ui.progress2);
				ui.max2 = bundle.getInt("ccc71.progress.2.max", ui.max2);
				ui.type2 = bundle.getInt("ccc71.progress.2.type", ui.type2);
				ui.refreshDialog();
				break;
		}
	}
}
