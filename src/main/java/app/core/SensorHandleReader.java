/*
 * Reads sensor timing from an object through reflection. setSensorSource looks up getHandle and
 * getSensorTime on the object, and readTotalTime calls getSensorTime, then getTotalTimeLocked on
 * the result.
 */
package app.core;

import java.lang.reflect.Method;

public final class SensorHandleReader {

    public Object sensorTarget;
    public Object sensorTimeMethod;
    public Object handleMethod;
    public Object totalTimeMethod;
    public int state;

    /**
     * Only an argument of 1 leaves state at its default of 0; any other value sets it to -10000.
     */
    public SensorHandleReader(int state) {
        if (state != 1) {
            this.state = -10000;
        }
    }

    public final void setSensorSource(Object obj) {
        this.sensorTarget = obj;
        Object obj2 = this.handleMethod;
        // The lookup runs only while handleMethod is still null. getDeclaredMethod sees only
        // methods declared on the object's own class, not inherited ones.
        if (obj != null && obj2 == null) {
            Class<?> cls = obj.getClass();
            try {
                this.handleMethod = cls.getDeclaredMethod("getHandle");
                this.sensorTimeMethod = cls.getDeclaredMethod("getSensorTime");
            } catch (NoSuchMethodException unused) {
            }
        }
    }

    public final long readTotalTime(int type, long elapsedTime) {
        try {
            Object obj = ((Method) this.sensorTimeMethod).invoke(this.sensorTarget, new Object[0]);
            // getTotalTimeLocked is looked up on the class of the first returned object and reused
            // on later calls.
            if (((Method) this.totalTimeMethod) == null) {
                this.totalTimeMethod = obj.getClass().getMethod("getTotalTimeLocked", Long.TYPE, Integer.TYPE);
            }
            return ((Long) ((Method) this.totalTimeMethod).invoke(obj, Long.valueOf(elapsedTime), Integer.valueOf(type))).longValue();
        } catch (Exception unused) {
            return 0L;
        }
    }
}
