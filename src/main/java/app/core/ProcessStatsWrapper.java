package app.core;

import java.lang.reflect.Method;

/**
 * Reflection view of one hidden BatteryStats.Uid.Proc entry; the methods are looked up once, on the
 * first process given, and reused for the next ones.
 */
public final class ProcessStatsWrapper {
    public Object process;
    public Object startsMethod;
    public Object userTimeMethod;
    public Object systemTimeMethod;
    public Method timeAtCpuSpeedStepMethod;

    public final void setProcess(Object obj) {
        this.process = obj;
        if (obj != null && this.startsMethod == null) {
            Class<?> cls = obj.getClass();
            try {
                this.startsMethod = cls.getMethod("getStarts", int.class);
                this.userTimeMethod = cls.getMethod("getUserTime", int.class);
                this.systemTimeMethod = cls.getMethod("getSystemTime", int.class);
                this.timeAtCpuSpeedStepMethod = cls.getMethod("getTimeAtCpuSpeedStep", int.class, int.class);
            } catch (NoSuchMethodException ignored) {
            }
        }
    }

    /**
     * Time spent at one CPU speed step, or 0 when the platform does not report it.
     */
    public final long getTimeAtCpuSpeedStep(int step, int which) {
        try {
            return (Long) timeAtCpuSpeedStepMethod.invoke(process, step, which);
        } catch (Exception e) {
            return 0;
        }
    }
}
