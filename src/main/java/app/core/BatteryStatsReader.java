/*
 * Reads battery usage statistics from the platform battery stats service through reflection and
 * turns them into per-uid time and power records. The constructor finds the service binder and the
 * parcel creator. refreshStats fetches a serialized snapshot, either directly or by streaming it,
 * rebuilds it with the creator and hands it to setStatsSource. setStatsSource resolves the getter
 * methods that later calls invoke on statsObject. getProcessStats walks every uid in the snapshot,
 * adds up wakelock, process CPU, Wi-Fi and sensor costs from PowerProfileReader values, and
 * charges awake time that no app claims to uid 0. Snapshots are reused for two minutes unless none
 * is held.
 */
package app.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import ccc71.nm.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lib3c.battery.lib3c_stats_service;
import lib3c.battery.utils.ccc71_bs_wl;
import lib3c.battery.utils.ccc71_bs_wl_details;

/** @noinspection unchecked*/
public final class BatteryStatsReader {
    /**
     * Application context rather than the caller's context; refreshStats passes it to
     * setStatsSource to build the power profile.
     */
    public android.content.Context appContext;
    /**
     * Proxy returned by IBatteryStats$Stub.asInterface; while it is null, refreshStats loads
     * nothing.
     */
    public Object batteryStatsBinder = null;
    public Method getStatisticsMethod = null;
    public Method getStatisticsStreamMethod = null;
    /**
     * BatteryStatsImpl.CREATOR, which refreshStats uses to rebuild the stats object from the
     * unmarshalled parcel bytes.
     */
    public Parcelable.Creator statsCreator = null;
    /**
     * Last snapshot built by refreshStats, or null if none was built or the last attempt failed;
     * getProcessStats and refreshStats both treat null as a reason to fetch again.
     */
    public Object statsData = null;
    public PowerProfileReader profile;
    /**
     * Object that every reflected getter below is invoked on; setStatsSource sets it, and after a
     * refresh it is the same snapshot as statsData.
     */
    public Object statsObject;
    /**
     * The Method fields from here on are resolved by setStatsSource against the runtime class of
     * statsObject. A lookup that fails or is skipped leaves its field unchanged, which is null
     * before the first lookup, and calls through a null field throw inside a catch and yield 0 or
     * null.
     */
    public Method computeRealtimeMethod;
    public Method computeUptimeMethod;
    public Method screenOnDischargeMethod;
    public Method screenOffDischargeMethod;
    public Method screenOnDischargeSinceChargeMethod;
    public Method screenOffDischargeSinceChargeMethod;
    public Method screenOnTimeMethod;
    public Method phoneOnTimeMethod;
    public Method wifiOnTimeMethod;
    public Method bluetoothOnTimeMethod;
    public Method uidStatsMethod;
    public Method screenBrightnessTimeMethod;
    public Method globalWifiRunningTimeMethod;
    public Method wifiActiveTimeMethod;
    public Method phoneSignalStrengthTimeMethod;
    public Method phoneSignalScanningTimeMethod;
    public Method radioActiveTimeMethod;

    /**
     * Looked up only on Android N and later; read by getCountByMethod.
     */
    public Method wifiControllerActivityMethod;
    /**
     * When present, it is invoked at the start of getProcessStats so that per-uid CPU times are
     * updated before they are read.
     */
    public Method updateCpuTimeMethod;

    /**
     * Wall-clock milliseconds of the last refresh that was allowed through; 0 means refreshStats
     * has never run, so the first call always proceeds.
     */
    public long lastRefreshTime = 0;

    /**
     * With a null context nothing is set up and batteryStatsBinder stays null, so refreshStats
     * later returns without loading anything. Otherwise the service is resolved by name, the
     * required getStatistics method is checked, and the first snapshot is loaded at once.
     */
    public BatteryStatsReader(Context context) {
        if (context == null) return;
        appContext = context.getApplicationContext();

        Class<?> serviceManager;
        ClassLoader loader = appContext.getClassLoader();
        try {
            // ServiceManager is a hidden class, so it is loaded by name and getService is called
            // reflectively; the class object passed as receiver is ignored by Method.invoke for a
            // static method.
            serviceManager = loader.loadClass("android.os.ServiceManager");
            Method getServiceMethod = serviceManager.getMethod("getService", String.class);
            IBinder binder = (IBinder) getServiceMethod.invoke(serviceManager, "batteryinfo");
            // The second service name is tried only when the first lookup returns null.
            if (binder == null)
                binder = (IBinder) getServiceMethod.invoke(serviceManager, "batterystats");
            Class<?> stub = loader.loadClass("com.android.internal.app.IBatteryStats$Stub");
            Method asInterfaceMethod = stub.getMethod("asInterface", IBinder.class);
            // asInterface wraps the raw binder in a proxy on which getStatistics and
            // getStatisticsStream can be invoked by reflection.
            batteryStatsBinder = asInterfaceMethod.invoke(stub, binder);

            Class<?> binderStub = loader.loadClass("com.android.internal.app.IBatteryStats");
            try {
                // getStatistics is required: without it the constructor logs, clears the binder
                // and stops, so no snapshot can ever be loaded.
                getStatisticsMethod = binderStub.getMethod("getStatistics");
            } catch (Exception ex) {
                Log.e("3c.stats", "Failed to get battery stats interface!", ex);
                batteryStatsBinder = null;
                statsData = null;
                return;
            }

            // The stream variant is only needed when getStatistics returns null. If it is absent,
            // it stays null and only the slow path in refreshStats is unavailable.
            try {
                getStatisticsStreamMethod = binderStub.getMethod("getStatisticsStream");
            } catch (Exception ex) {
                getStatisticsStreamMethod = null;
            }

            // CREATOR is a static field, so Field.get ignores the class object passed to it.
            Class<?> cls = loader.loadClass("com.android.internal.os.BatteryStatsImpl");
            Field creator = cls.getField("CREATOR");
            statsCreator = (Parcelable.Creator) creator.get(cls);

            // Because lastRefreshTime is still 0 here, this first refresh is never throttled.
            refreshStats();
        } catch (Exception ex) {
            // Any reflective failure in the setup leaves the reader without a binder, so later
            // queries find no stats.
            Log.e("3c.stats", "Failed to get battery stats interface!", ex);
            batteryStatsBinder = null;
            statsData = null;
        }
    }

    /**
     * Wake type argument passed to getWakeTime when reading the timer of each wakelock.
     */
    private static final int WAKE_TYPE_PARTIAL = 0;

    /**
     * now is in microseconds (callers pass elapsedRealtime times 1000) and which selects the stats
     * period. Returns 0 if the method is missing or the call fails, including before
     * setStatsSource has run.
     */
    public final long getBatteryRealtime(int which, long now) {
        try {
            return (Long) computeRealtimeMethod.invoke(statsObject, now, which);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Same contract as getBatteryRealtime but for battery uptime; getProcessStats uses it to work
     * out unclaimed awake time.
     */
    public final long getBatteryUptime(int which, long now) {
        try {
            return (Long) computeUptimeMethod.invoke(statsObject, now, which);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Wi-Fi running time in milliseconds, added to for each uid that getProcessStats processes;
     * nothing in this class resets it.
     */
    public long wifiTotalTime = 0;

    /**
     * Builds one ccc71_bs_wl per uid, each with a details list of wakelock, process, Wi-Fi and
     * sensor entries. The list is empty when no uid stats can be read. Any exception after that
     * point is logged, and the entries built so far are returned. which is the stats period passed
     * to every reflected getter.
     */
    public final ArrayList getProcessStats(lib3c_stats_service ctxt, int which) {
        // A fetch happens here only when no snapshot is held, and in that case refreshStats lets
        // the call past its two-minute limit.
        if ((statsData == null)) refreshStats();
        if (updateCpuTimeMethod != null) {
            try {
                updateCpuTimeMethod.invoke(statsObject, true, false);
            } catch (Exception e) {
                // ignore exception
            }
        }

        ArrayList result = new ArrayList();
        SparseArray uidStats = null;
        try {
            // A missing uidStatsMethod or a failed call leaves uidStats null, and the method then
            // returns the empty list.
            uidStats = (SparseArray) uidStatsMethod.invoke(statsObject);
        } catch (Exception ex) {
            // Ignore
        }

        if (uidStats != null) {
            try {
                // compute uah total
                int clusterCount = 1;
                // The cluster count stays 1 when the profile cannot report one, so the profile is
                // then read as a single cluster.
                try {
                    if (profile.clusterCountMethod != null)
                        clusterCount = (int) profile.clusterCountMethod.invoke(profile.profile);
                } catch (Exception e) {
                    // use a single cluster
                }
                // Puts the speed steps of all clusters into one index range; for example, clusters
                // with 3 and 2 steps use indices 0 to 2 for cluster 0 and 3 to 4 for cluster 1.
                int numSpeedSteps = 0;
                for (int i = 0; i < clusterCount; i++) {
                    numSpeedSteps += profile.getSpeedSteps(i);
                }
                // cpuSpeeds holds the profile power of each flattened step, and cpuFreqTimes is
                // refilled for each process with step times in the same order.
                double[] cpuSpeeds = new double[numSpeedSteps];
                long[] cpuFreqTimes = new long[numSpeedSteps];
                int k = 0;
                for (int c = 0; c < clusterCount; c++) {
                    int speedSteps = profile.getSpeedSteps(c);
                    for (int p = 0; p < speedSteps; p++) {
                        cpuSpeeds[k + p] = profile.getCpuPower(c, p);
                    }
                    k += speedSteps;
                }

                // The stats calls take microseconds, so elapsed realtime in milliseconds is
                // multiplied by 1000 before it is converted to battery realtime.
                long rawRealTime = SystemClock.elapsedRealtime() * 1000;
                long realTime = getBatteryRealtime(which, rawRealTime);

                // compute other value required to get the radio stats
                readRadioState(which, realTime);

                SensorManager mgr = (SensorManager) ctxt.getSystemService(Context.SENSOR_SERVICE);
                // A single wrapper is rebound to each uid's entry in turn, not created once per
                // uid.
                UidStatsWrapper uidStatsI = new UidStatsWrapper();
                long totalWakeTime = 0;
                ccc71_bs_wl app_system = null;

                int uidCount = uidStats.size();

                TimerWrapper tw = new TimerWrapper();
                // Shared by all uids: it is resolved from the class of the first non-null wakelock
                // value and looked up again only while it is still null.
                Method getWakeTimeMethod = null;
                for (int iu = 0; iu < uidCount; iu++) {
                    ArrayList info = new ArrayList();

                    uidStatsI.bind(uidStats.valueAt(iu));

                    int uid;
                    try {
                        // If the uid cannot be read it becomes 0, the same uid that is later
                        // picked as the system entry.
                        uid = (Integer) uidStatsI.uidMethod.invoke(uidStatsI.target);
                    } catch (Exception ex) {
                        uid = 0;
                    }

                    Map procWake = null;
                    try {
                        procWake = (Map) uidStatsI.wakelockStatsMethod.invoke(uidStatsI.target);
                    } catch (Exception ex) {
                        // Ignore
                    }
                    // An empty map in place of missing wakelock stats lets the loop below run with
                    // nothing to do.
                    if (procWake == null) procWake = new HashMap();
                    long wakelocks = 0;
                    int wakeups = 0;

                    /* up the wakelocks and wakeups for this uid */
                    for (Object o : procWake.entrySet()) {
                        Map.Entry procEntry = (Map.Entry) o;
                        Object wak = procEntry.getValue();
                        if (wak != null && getWakeTimeMethod == null) {
                            // try to find the correct method that reads wake time
                            Class<?>[] cls = new Class<?>[1];
                            cls[0] = wak.getClass();

                            getWakeTimeMethod = null;
                            for (Class<?> cl : cls) {
                                try {
                                    // getDeclaredMethod only sees methods declared on that exact
                                    // class, not inherited ones; if the method is absent, the
                                    // invoke below throws and the wakelock counts as having no
                                    // timer.
                                    getWakeTimeMethod = cl.getDeclaredMethod("getWakeTime", int.class);
                                    break;
                                } catch (NoSuchMethodException e) {
                                    // try the next class
                                }
                            }
                        }
                        try {
                            wak = getWakeTimeMethod.invoke(wak, WAKE_TYPE_PARTIAL);
                        } catch (Exception ex) {
                            wak = null;
                        }

                        if (wak != null) {
                            tw.setTimer(wak);
                            // Total wakelock time in microseconds; the detail entry stores it
                            // divided by 1000.
                            long totalDur = tw.getTotalTime(which, realTime);
                            Long localWakeTime = totalDur;
                            int count;
                            try {
                                count = (Integer) ((Method) tw.countMethod).invoke(tw.timer, which);
                            } catch (Exception ex) {
                                count = 0;
                            }
                            String name = (String) procEntry.getKey();
                            // For a wakelock named AudioMix, the uid's audio timer total is
                            // subtracted and the result is clamped at zero; for example, 5,000,000
                            // wake minus 3,000,000 audio leaves 2,000,000, while 3,000,000 minus
                            // 5,000,000 gives 0.
                            if (name != null && name.equals("AudioMix")) {
                                // audio time is not counted as wake time
                                TimerWrapper audioTimer;
                                try {
                                    Object audiomix = uidStatsI.audioTimerMethod.invoke(uidStatsI.target);
                                    audioTimer = new TimerWrapper();
                                    audioTimer.setTimer(audiomix);
                                } catch (Exception ex) {
                                    audioTimer = new TimerWrapper();
                                }
                                // The subtraction only happens when both the audio timer object
                                // and its count method were found; otherwise the full wakelock
                                // time is kept.
                                if (audioTimer.timer != null && (Method) audioTimer.countMethod != null) {
                                    long timeDiff = totalDur - audioTimer.getTotalTime(which, realTime);
                                    if (timeDiff < 0)
                                        timeDiff = 0;
                                    localWakeTime = timeDiff;
                                }
                            }

                            if (localWakeTime > 0) {
                                // The uid's wakelock time is its longest single wakelock, not the
                                // sum of them, while wakeup counts are added across all wakelocks.
                                wakelocks = Math.max(wakelocks, localWakeTime);
                                wakeups += count;
                                // The charge is microseconds times the profile cpu.awake value
                                // divided by 1E6; for example, 2,000,000 with cpu.awake 50 gives
                                // 100.
                                double uAh = localWakeTime * profile.getPower("cpu.awake") / 1E6;
                                info.add(new ccc71_bs_wl_details(true, name, localWakeTime / 1000, count, uAh));
                            }
                        }
                    }

                    // Converted to milliseconds; totalWakeTime collects it for the unclaimed-time
                    // step after the loop.
                    long wakeTime = wakelocks / 1000;
                    totalWakeTime += wakeTime;

                    Map procStats = null;
                    try {
                        procStats = (Map) uidStatsI.processStatsMethod.invoke(uidStatsI.target);
                    } catch (Exception ex) {
                        // Ignore
                    }
                    if (procStats == null) procStats = new HashMap();

                    long cpuTime = 0;
                    long wakelockCpuTime = 0;
                    int starts = 0;
                    double wakelockPower = 0;
                    double otherPower = 0;
                    // The Wi-Fi and sensor charges below are only computed inside this block, so a
                    // uid with no process entries gets none of them.
                    if (procStats.size() > 0) {
                        ProcessStatsWrapper ps = new ProcessStatsWrapper();
                        double cpuPower = 0;
                        for (Object ope : procStats.entrySet()) {
                            Map.Entry pe = (Map.Entry) ope;
                            String procName = (String) pe.getKey();
                            ps.setProcess(pe.getValue());

                            int procStarts;
                            try {
                                procStarts = (Integer) ((Method) ps.startsMethod).invoke(ps.process, which);
                            } catch (Exception ex) {
                                procStarts = 0;
                            }
                            starts += procStarts;

                            long userTime = 0;
                            try {
                                userTime = (Long) ((Method) ps.userTimeMethod).invoke(ps.process, which);
                            } catch (Exception ex) {
                                // Ignore
                            }
                            long systemTime;
                            try {
                                systemTime = (Long) ((Method) ps.systemTimeMethod).invoke(ps.process, which);
                            } catch (Exception ex) {
                                systemTime = 0;
                            }
                            // procTime is the process user time plus system time, multiplied by
                            // 10.
                            long procTime = (userTime + systemTime) * 10;

                            long cpuUsageTime;
                            // Before M, the per-process time is the usage measure. From M on, the
                            // uid-level user and system CPU times divided by 1000 are used
                            // instead, and they are the same for every process of the uid.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                cpuUsageTime = procTime;
                            } else {
                                long userCpuTime = 0;
                                if (uidStatsI.userCpuTimeMethod != null) {
                                    try {
                                        userCpuTime = (Long) uidStatsI.userCpuTimeMethod.invoke(uidStatsI.target, which);
                                    } catch (Exception ex) {
                                        // Ignore
                                    }
                                }
                                long systemCpuTime = 0;
                                if (uidStatsI.systemCpuTimeMethod != null) {
                                    try {
                                        systemCpuTime = (Long) uidStatsI.systemCpuTimeMethod.invoke(uidStatsI.target, which);
                                    } catch (Exception ex) {
                                        // Ignore
                                    }
                                }
                                cpuUsageTime = (userCpuTime + systemCpuTime) / 1000;
                            }

                            double energy;
                            long procDuration;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                int totalSteps = 0;
                                // Before M, energy is each step's share of the process step times,
                                // times procTime, times that step's power; for example, times 30
                                // and 10, procTime 200 and powers 100 and 300 give 0.75·200·100 +
                                // 0.25·200·300 = 30000.
                                for (int s = 0; s < numSpeedSteps; s++) {
                                    totalSteps = (int) (totalSteps + (cpuFreqTimes[s] = ps.getTimeAtCpuSpeedStep(s, which)));
                                }
                                // A zero total is replaced by 1 so that every share comes out 0
                                // instead of NaN.
                                if (totalSteps == 0) totalSteps = 1;
                                energy = 0;
                                for (int s = 0; s < numSpeedSteps; s++) {
                                    energy += (double) cpuFreqTimes[s] / totalSteps * procTime * cpuSpeeds[s];
                                }
                                cpuUsageTime = procTime;
                                procDuration = cpuUsageTime;
                            } else {
                                // From M on, step times come per cluster and step from the uid
                                // wrapper and are stored in the flattened cpuFreqTimes order.
                                int[] clusterTimes = new int[clusterCount];
                                int start = 0;
                                for (int c = 0; c < clusterCount; c++) {
                                    int speedSteps = profile.getSpeedSteps(c);
                                    clusterTimes[c] = 0;
                                    for (int p = 0; p < speedSteps; p++) {
                                        long time = cpuFreqTimes[start + p] = uidStatsI.getTimeAtCpuSpeed(c, p, which);
                                        clusterTimes[c] = (int) (clusterTimes[c] + time);
                                    }
                                    if (clusterTimes[c] == 0) clusterTimes[c] = 1;
                                    start += speedSteps;
                                }
                                energy = 0;
                                start = 0;
                                // Energy is each step's time times its power divided by 1000,
                                // summed over every step of every cluster.
                                for (int c = 0; c < clusterCount; c++) {
                                    int speedSteps = profile.getSpeedSteps(c);
                                    for (int p = 0; p < speedSteps; p++) {
                                        int idx = start + p;
                                        energy += cpuFreqTimes[idx] * cpuSpeeds[idx] / 1000.0;
                                    }
                                    start += speedSteps;
                                }
                                // When both values are non-zero, the uid-wide energy is scaled by
                                // procTime / cpuUsageTime; for example, procTime 200 and
                                // cpuUsageTime 800 keep a quarter of it.
                                if (cpuUsageTime != 0 && procTime != 0) {
                                    energy = energy * procTime / cpuUsageTime;
                                }
                                // Dividing by 10 turns procTime back into user plus system time.
                                procDuration = procTime / 10;
                            }

                            double procPower = energy / 1000.0;
                            // Processes whose name contains "wakelock" feed wakelockCpuTime
                            // (largest value) and wakelockPower (sum); every other process feeds
                            // cpuTime (largest value) and cpuPower (sum).
                            if (procName.contains("wakelock")) {
                                wakelockCpuTime = Math.max(wakelockCpuTime, cpuUsageTime);
                                wakelockPower += procPower;
                            } else {
                                // A zero usage time falls back to procDuration, so cpuTime still
                                // reflects the process.
                                if (cpuUsageTime == 0) cpuUsageTime = procDuration;
                                cpuTime = Math.max(cpuTime, cpuUsageTime);
                                cpuPower += procPower;
                            }
                            // Every process, whether it is a wakelock process or not, gets its own
                            // detail entry.
                            info.add(new ccc71_bs_wl_details(false, procName, procDuration, procStarts, procPower));
                        }

                        // network usage is not accounted
                        double netPower = 0L * 0.0;
                        double totalPower = cpuPower + netPower;
                        if (netPower != 0) {
                            info.add(new ccc71_bs_wl_details(false, ctxt.getString(R.string.widget_net_total), 0L, 0, netPower));
                        }

                        // Wi-Fi running time in milliseconds is charged at the profile wifi.on
                        // value per 1000; for example, 60,000 ms with wifi.on 100 gives 6000.
                        long tx_time = uidStatsI.getWifiRunningTime(which, realTime) / 1000;
                        wifiTotalTime += tx_time;
                        double tx_usec = tx_time * profile.getPower("wifi.on") / 1000.0;
                        if (tx_usec != 0) {
                            info.add(new ccc71_bs_wl_details(false, ctxt.getString(R.string.text_wifi), tx_time, 0, tx_usec));
                        }
                        totalPower += tx_usec;

                        // Scan time is charged the same way with wifi.scan, so otherPower ends as
                        // CPU plus Wi-Fi running plus scan charges.
                        tx_time = uidStatsI.getWifiScanTime(which, realTime) / 1000;
                        tx_usec = tx_time * profile.getPower("wifi.scan") / 1000.0;
                        if (tx_usec != 0) {
                            info.add(new ccc71_bs_wl_details(false, ctxt.getString(R.string.label_wifi_scans), tx_time, 0, tx_usec));
                        }
                        otherPower = totalPower + tx_usec;

                        Map sensorStats = uidStatsI.getSensorMap();
                        long sensorTime;
                        // A single reader is rebound to each sensor entry.
                        SensorHandleReader sw = new SensorHandleReader(0);
                        for (Object ose1 : sensorStats.entrySet()) {
                            Map.Entry se = (Map.Entry) ose1;
                            Object o1 = se.getValue();
                            sw.setSensorSource(o1);
                            int hd = 0;
                            try {
                                // A failed handle read leaves 0, which is then matched against
                                // device sensor handles like any other value.
                                hd = (Integer) ((Method) sw.handleMethod).invoke(sw.sensorTarget);
                            } catch (Exception ex) {
                                // Ignore
                            }

                            // Sensor time converted to milliseconds, used for both the GPS case
                            // and the matched-sensor case.
                            sensorTime = sw.readTotalTime(which, realTime) / 1000;
                            if (hd == -10000) {
                                // special GPS handling
                                double sensorUsec = profile.getPower("gps.on") * sensorTime / 1000.0;
                                otherPower += sensorUsec;
                                info.add(new ccc71_bs_wl_details(false, ctxt.getString(R.string.label_gps), sensorTime, 0, sensorUsec));
                            } else {
                                // match against real sensors
                                Method getHandle = null;
                                // The uid's sensor is matched by handle to a device sensor, and
                                // that sensor's own reported power is used; the first match ends
                                // the scan, and a sensor with no match adds nothing.
                                for (Sensor s : mgr.getSensorList(Sensor.TYPE_ALL)) {
                                    if (s != null && getHandle == null) {
                                        try {
                                            // Resolved once from the class of the first non-null
                                            // sensor and made accessible; if it cannot be found,
                                            // every invoke throws and the handle reads as 0.
                                            getHandle = s.getClass().getDeclaredMethod("getHandle");
                                            getHandle.setAccessible(true);
                                        } catch (NoSuchMethodException e) {
                                            // no handle available
                                        }
                                    }
                                    int shd = 0;
                                    try {
                                        shd = (Integer) getHandle.invoke(s);
                                    } catch (Exception ex) {
                                        // Ignore
                                    }

                                    if (shd == hd) {
                                        double sensorUsec = s.getPower() * sensorTime / 1000.0f;
                                        otherPower += sensorUsec;
                                        if (sensorUsec != 0) {
                                            info.add(new ccc71_bs_wl_details(false, s.getName(), sensorTime, 0, sensorUsec));
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Wake time in milliseconds times cpu.awake per 1000, plus the power of
                    // wakelock processes; for example, 2000 ms with cpu.awake 50 plus 10 gives
                    // 110.
                    double appPower = wakeTime * profile.getPower("cpu.awake") / 1000.0 + wakelockPower;
                    // A uid with CPU time but no other charge gets one estimated from cpuTime at
                    // the cpu.awake rate.
                    if (otherPower == 0 && cpuTime != 0) {
                        otherPower = cpuTime * profile.getPower("cpu.awake") / 1000.0;
                    }

                    ccc71_bs_wl app;
                    app = new ccc71_bs_wl(uid, null, wakeTime, cpuTime, wakeups, starts);
                    app.uid = uid;
                    // percent holds otherPower cut down to a whole number; no percentage is
                    // computed here.
                    app.percent = (long) otherPower;
                    app.powerMah = appPower;
                    app.sleepTime = wakelockCpuTime;
                    app.details = info;
                    app.name = app.getOwnerName(ctxt);
                    // The last uid-0 entry seen becomes the system entry.
                    if (uid == 0) {
                        app_system = app;
                    }
                    result.add(app);
                }

                if (app_system != null) {
                    // Battery uptime minus all app wake time and minus screen-on time gives awake
                    // time that no app claims, and it is charged to uid 0. Screen-on time is
                    // queried with microseconds, like the other stats calls.
                    long cputime = (getBatteryUptime(which, SystemClock.uptimeMillis() * 1000) / 1000) - (totalWakeTime + (getScreenOnTime(which, SystemClock.elapsedRealtime() * 1000) / 1000));
                    if (cputime > 0) {
                        double uAh_stats = cputime * profile.getPower("cpu.awake") / 1000.0;
                        long awake = app_system.duration + cputime;
                        if (awake >= 0) {
                            app_system.duration = awake;
                        } else {
                            app_system.duration = 0; // never negative
                        }
                        app_system.powerMah += uAh_stats;
                    }
                }
            } catch (Exception ex) {
                Log.e("3c.stats", "Failed to read process stats", ex);
            }
        }   // uidStats
        return result;
    }

    public final void readRadioState(int which, long realTime) {
        profile.getPower("wifi.active");
        profile.getPower("radio.active");

        long millisHigh;
        // The stored method may be the no-argument getRadioDataUptime or
        // getMobileRadioActiveTime(long, int), so the no-argument call is tried first and a
        // failure retries with realTime and which; if both fail the time is 0.
        if (radioActiveTimeMethod != null) {
            try {
                millisHigh = (Long) radioActiveTimeMethod.invoke(statsObject);
            } catch (Exception ex) {
                try {
                    millisHigh = (Long) radioActiveTimeMethod.invoke(statsObject, realTime, which);
                } catch (Exception ex2) {
                    millisHigh = 0;
                }
            }
        } else
            millisHigh = 0;

        long radioActiveTime = millisHigh / 1000;
        // The zero check keeps the division from being by zero.
        if (radioActiveTime != 0) {
            long radioRate = 0 / radioActiveTime;
        }
    }

    /**
     * Returns 0 when the method was never resolved (the null invoke throws and is caught) or when
     * the call fails; the screen-on and phone-on getters behave the same way.
     */
    public final long getWifiOnTime(int which, long realTime) {
        long time = 0;
        try {
            time = (Long) wifiOnTimeMethod.invoke(statsObject, realTime, which);
        } catch (Exception e) {
            // ignore exception
        }
        return time;
    }

    /**
     * Null-checked because this method is only looked up on Android M and later.
     */
    public final long getWifiActiveTime(int which, long realTime) {
        long time = 0;
        if (wifiActiveTimeMethod != null) {
            try {
                time = (Long) wifiActiveTimeMethod.invoke(statsObject, realTime, which);
            } catch (Exception e) {
                // ignore exception
            }
        }
        return time;
    }

    /**
     * The stored method may be the scan-time variant when the on-time method was not found.
     */
    public final long getBluetoothTime(int which, long realTime) {
        long time = 0;
        try {
            if (bluetoothOnTimeMethod != null) {
                time = (Long) bluetoothOnTimeMethod.invoke(statsObject, realTime, which);
            }
        } catch (Exception e) {
            // ignore exception
        }
        return time;
    }

    public final long getScreenOnTime(int which, long realTime) {
        long time = 0;
        try {
            time = (Long) screenOnTimeMethod.invoke(statsObject, realTime, which);
        } catch (Exception e) {
            // ignore exception
        }
        return time;
    }

    public final long getPhoneOnTime(int which, long realTime) {
        long time = 0;
        try {
            time = (Long) phoneOnTimeMethod.invoke(statsObject, realTime, which);
        } catch (Exception e) {
            // ignore exception
        }
        return time;
    }

    /**
     * brightnessBin picks the brightness bucket and is passed before the time and period; returns
     * 0 on any failure.
     */
    public final long getScreenBrightnessTime(int brightnessBin, int which, long realTime) {
        long time = 0;
        try {
            time = (Long) (screenBrightnessTimeMethod).invoke(statsObject, brightnessBin, realTime, which);
        } catch (Exception e) {
            // ignore exception
        }
        return time;
    }

    /**
     * strengthBin picks the signal-strength bucket and is passed first, as for brightness; returns
     * 0 on any failure.
     */
    public final long getPhoneSignalStrengthTime(int strengthBin, int which, long realTime) {
        long time = 0;
        try {
            time = (Long) (phoneSignalStrengthTimeMethod).invoke(statsObject, strengthBin, realTime, which);
        } catch (Exception e) {
            // ignore exception
        }
        return time;
    }

    /**
     * Reads a counter from the Wi-Fi controller activity. The named no-argument method is looked
     * up among the methods declared directly on the activity's runtime class. An array result is
     * reduced to its first element, and getCountLocked(which) on that element gives the count.
     * Casting the Object result to long only succeeds for a Long, and any failure at any step
     * yields 0.
     */
    public final long getCountByMethod(int which, String method) {
        long count = 0;
        try {
            if (wifiControllerActivityMethod != null) {
                Object obj = wifiControllerActivityMethod.invoke(statsObject);
                if (obj != null) {
                    Class<?> stats = obj.getClass();
                    Method get = stats.getDeclaredMethod(method);
                    get.setAccessible(true);
                    obj = get.invoke(obj);
                    if (obj != null) {
                        if (obj instanceof Object[]) obj = ((Object[]) obj)[0];
                        get = obj.getClass().getDeclaredMethod("getCountLocked", int.class);
                        get.setAccessible(true);
                        count = (long) get.invoke(obj, which);
                    }
                }
            }
        } catch (Exception ex) {
            // count not available
        }
        return count;
    }

    /**
     * Replaces statsObject and builds a new PowerProfileReader, then resolves getters on the
     * source's runtime class. The lookups in the main block run in order, and the first missing
     * one ends the block, so all later lookups are skipped; lookups whose result is not stored
     * still act as presence checks. Bluetooth is resolved separately, so it is still tried in that
     * case. A null source clears statsObject and resolves nothing.
     */
    public final void setStatsSource(Context context, Object source) {
        statsObject = source;
        profile = new PowerProfileReader(context);
        if (statsObject != null) {
            Class<?> stats = statsObject.getClass();
            try {
                // construct all the methods we want to call on the stats object
                computeRealtimeMethod = stats.getDeclaredMethod("computeBatteryRealtime", long.class, int.class);
                computeUptimeMethod = stats.getDeclaredMethod("computeBatteryUptime", long.class, int.class);

                stats.getDeclaredMethod("getAwakeTimeBattery");
                stats.getDeclaredMethod("getAwakeTimePlugged");

                screenOnDischargeMethod = stats.getDeclaredMethod("getDischargeAmountScreenOn");
                screenOffDischargeMethod = stats.getDeclaredMethod("getDischargeAmountScreenOff");
                screenOnDischargeSinceChargeMethod = stats.getDeclaredMethod("getDischargeAmountScreenOnSinceCharge");
                screenOffDischargeSinceChargeMethod = stats.getDeclaredMethod("getDischargeAmountScreenOffSinceCharge");

                screenOnTimeMethod = stats.getDeclaredMethod("getScreenOnTime", long.class, int.class);
                phoneOnTimeMethod = stats.getDeclaredMethod("getPhoneOnTime", long.class, int.class);
                wifiOnTimeMethod = stats.getDeclaredMethod("getWifiOnTime", long.class, int.class);

                stats.getDeclaredMethod("getIsOnBattery");

                uidStatsMethod = stats.getDeclaredMethod("getUidStats");

                screenBrightnessTimeMethod = stats.getDeclaredMethod("getScreenBrightnessTime", int.class, long.class, int.class);

                phoneSignalStrengthTimeMethod = stats.getDeclaredMethod("getPhoneSignalStrengthTime", int.class, long.class, int.class);
                phoneSignalScanningTimeMethod = stats.getDeclaredMethod("getPhoneSignalScanningTime", long.class, int.class);

                try {
                    // Either radio method may be missing without ending the block; readRadioState
                    // handles both signatures.
                    radioActiveTimeMethod = stats.getDeclaredMethod("getRadioDataUptime");
                } catch (NoSuchMethodException ex) {
                    // not a problem
                    try {
                        radioActiveTimeMethod = stats.getDeclaredMethod("getMobileRadioActiveTime", long.class, int.class);
                    } catch (NoSuchMethodException ex2) {
                        // not a problem
                    }
                }

                globalWifiRunningTimeMethod = stats.getDeclaredMethod("getGlobalWifiRunningTime", long.class, int.class);

                // Android Marsmallow stuff
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    wifiActiveTimeMethod = stats.getDeclaredMethod("getWifiActiveTime", long.class, int.class);
                }

                // Android Nougat stuff
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    wifiControllerActivityMethod = stats.getDeclaredMethod("getWifiControllerActivity");
                    updateCpuTimeMethod = stats.getDeclaredMethod("updateCpuTimeLocked", boolean.class, boolean.class);
                }
            } catch (Exception ignored) {
            }

            try {
                // Falls back to getBluetoothScanTime when getBluetoothOnTime is absent, and leaves
                // the field unchanged if both are missing.
                bluetoothOnTimeMethod = stats.getDeclaredMethod("getBluetoothOnTime", long.class, int.class);
            } catch (Exception ex) {
                try {
                    bluetoothOnTimeMethod = stats.getDeclaredMethod("getBluetoothScanTime", long.class, int.class);
                } catch (Exception ex2) {
                    // not a problem, ignore
                }
            }
        }
    }

    /**
     * The first call always proceeds; later calls proceed only if more than 120000 ms have passed
     * since the last allowed call or no snapshot is held. The timestamp is updated before the
     * binder is checked or the fetch is tried, so a failed fetch still restarts the window,
     * although the null statsData it leaves lets the next call through.
     */
    public final void refreshStats() {
        // get new data
        if (lastRefreshTime == 0) {
            Date localDate = new Date();
            lastRefreshTime = localDate.getTime();
        } else {
            long timenow = (new Date()).getTime();
            if ((timenow - lastRefreshTime > 120000) || (statsData == null))
                lastRefreshTime = timenow;
            else
                return;
        }
        if (batteryStatsBinder == null) return;

        try {
            byte[] statsBytes = null;
            try {
                // The fast path returns the serialized snapshot as a byte array; a failure or a
                // null result falls through to the stream path.
                statsBytes = (byte[]) getStatisticsMethod.invoke(batteryStatsBinder);
            } catch (Exception e) {
                // Ignore, we'll do it the slow way
            }
            if (statsBytes == null) {
                // Slow path: reads the stats from a file descriptor in chunks of up to 1024
                // bytes. Each chunk keeps only the bytes actually read, and the total is tracked.
                ParcelFileDescriptor pfd = (ParcelFileDescriptor) getStatisticsStreamMethod.invoke(batteryStatsBinder);
                ArrayList<byte[]> byteStore = new ArrayList<>();
                byte[] tempData = new byte[1024];
                InputStream input = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
                int tempLen = 0;
                int len;
                try {
                    do {
                        len = input.read(tempData);
                        if (len <= 0) break;
                        byteStore.add(Arrays.copyOf(tempData, len));
                        tempData = new byte[1024];
                        tempLen += len;

                    } while (true);
                } finally {
                    // Closing the AutoCloseInputStream also closes the file descriptor it wraps.
                    input.close();
                }

                // Total size is the sum of all bytes read, and each chunk is copied in order.
                int len2 = tempLen;
                statsBytes = new byte[len2];
                int offset = 0;
                for (byte[] b : byteStore) {
                    System.arraycopy(b, 0, statsBytes, offset, b.length);
                    offset += b.length;
                }
            }
            Parcel parcel = Parcel.obtain();
            try {
                // The bytes are unmarshalled into a fresh Parcel and read from position 0; the
                // parcel is recycled whether or not creation succeeds.
                parcel.unmarshall(statsBytes, 0, statsBytes.length);
                parcel.setDataPosition(0);
                statsData = statsCreator.createFromParcel(parcel);
                // Each new snapshot resolves all getters again and rebuilds the power profile
                // against it.
                setStatsSource(appContext, statsData);
            } finally {
                parcel.recycle();
            }
        } catch (Exception ex) {
            // Any failure clears statsData, so the next getProcessStats or refreshStats call
            // retries without waiting for the two-minute limit.
            statsData = null;
        }
    }

}
