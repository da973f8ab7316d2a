/*
 * Wraps a stats object through reflection: bind stores the target and looks up its methods by
 * name, and the getters invoke those methods on the target. The getters return a fallback instead
 * of throwing: a missing method or a failed call gives 0 from the time getters and null from
 * getSensorMap.
 */
package app.core;

import android.os.Build;
import android.util.SparseArray;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class UidStatsWrapper {

    public Object target;
    public Method wifiRunningTimeMethod;
    public Method wifiScanTimeMethod;
    public Method userCpuTimeMethod; //getUserCpuTimeUs
    public Method systemCpuTimeMethod; //getSystemCpuTimeUs
    public Method timeAtCpuSpeedMethod; // getTimeAtCpuSpeed

    public Method processStatsMethod;
    public Method uidMethod;
    public Method sensorStatsMethod;
    public Method wakelockStatsMethod;
    public Method foregroundActivityTimerMethod;
    public Method audioTimerMethod;

    public final Map getSensorMap() {
        try {
            Object obj = sensorStatsMethod.invoke(target);
            // A SparseArray result is copied into a HashMap keyed by boxed int; a Map is returned
            // as it is, and any other result, null included, becomes an empty map.
            if (obj instanceof SparseArray) {
                SparseArray sparseArray = (SparseArray) obj;
                HashMap hashMap = new HashMap();
                int size = sparseArray.size();
                for (int i = 0; i < size; i++) {
                    int keyAt = sparseArray.keyAt(i);
                    hashMap.put(keyAt, sparseArray.get(keyAt));
                }
                return hashMap;
            } else if (obj instanceof Map) {
                return (Map) obj;
            } else {
                return new HashMap();
            }
        } catch (Exception e) {
            // Also reached when sensorStatsMethod was never found, because invoking through a null
            // Method reference throws.
            return null;
        }
    }

    public final long getTimeAtCpuSpeed(int i, int i2, int i3) {
        if (timeAtCpuSpeedMethod != null) {
            try {
                return ((Long) timeAtCpuSpeedMethod.invoke(target, new Object[]{Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3)})).longValue();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public final long getWifiRunningTime(int i, long j) {
        if (wifiRunningTimeMethod != null) {
            try {
                // Arguments go in as (long, int) to match the signature looked up in bind, the
                // reverse of this method's (int, long) parameter order.
                return ((Long) wifiRunningTimeMethod.invoke(target, new Object[]{Long.valueOf(j), Integer.valueOf(i)})).longValue();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public final long getWifiScanTime(int i, long j) {
        if (wifiScanTimeMethod != null) {
            try {
                return ((Long) wifiScanTimeMethod.invoke(target, new Object[]{Long.valueOf(j), Integer.valueOf(i)})).longValue();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    private static Method findMethod(Class cls, String name, Class... params) {
        try {
            // getDeclaredMethod sees only methods declared on cls itself, not inherited ones, and
            // an absent method gives null rather than an exception.
            return cls.getDeclaredMethod(name, params);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public final void bind(Object obj) {
        target = obj;
        // Lookups run only while processStatsMethod is null; once it is found, the methods
        // resolved from that target's class are reused for every later target.
        if (target != null && processStatsMethod == null) {
            Class cls = target.getClass();
            try {
                processStatsMethod = findMethod(cls, "getProcessStats", new Class[0]);
                uidMethod = findMethod(cls, "getUid", new Class[0]);
                wifiRunningTimeMethod = findMethod(cls, "getWifiRunningTime", new Class[]{Long.TYPE, Integer.TYPE});
                sensorStatsMethod = findMethod(cls, "getSensorStats", new Class[0]);
                wakelockStatsMethod = findMethod(cls, "getWakelockStats", new Class[0]);
                wifiScanTimeMethod = findMethod(cls, "getWifiScanTime", new Class[]{Long.TYPE, Integer.TYPE});
                foregroundActivityTimerMethod = findMethod(cls, "getForegroundActivityTimer", new Class[0]);
                // The CPU time methods are looked up only on Android M and later; on older
                // releases they stay null, so getTimeAtCpuSpeed returns 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    timeAtCpuSpeedMethod = findMethod(cls, "getTimeAtCpuSpeed", int.class, int.class, int.class);
                    userCpuTimeMethod = findMethod(cls, "getUserCpuTimeUs", int.class);
                    systemCpuTimeMethod = findMethod(cls, "getSystemCpuTimeUs", int.class);
                }
                audioTimerMethod = findMethod(cls, "getAudioTurnedOnTimer", new Class[0]);
            } catch (SecurityException e) {
                // Ignore
            }
        }
    }
}
