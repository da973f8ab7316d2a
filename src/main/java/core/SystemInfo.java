package core;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU facts probed from sysfs: core count, screen-off frequency cap and the temperature sensor.
 * cpuTempIndex is -1 before probing, -2 when no usable sensor was found, else the index of the
 * sensor in tempSensorPaths.
 */
public final class SystemInfo {
    public static int cpuCount = 0;
    public static Boolean hasScreenOffMaxFreq = null;
    public static int cpuTempIndex = -1;
    public static int cpuTemp = 0;
    public static long lastTempTime = 0L;
    public static final String[] tempSensorPaths = {
            "/sys/devices/platform/omap/omap_temp_sensor.0/temperature",
            "/sys/kernel/debug/tegra_thermal/temp_tj",
            "/sys/class/thermal/thermal_zone0/temp",
            "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
            "/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature",
            "/sys/devices/virtual/thermal/thermal_zone1/temp",
            "/sys/class/hwmon/hwmon0/device/temp1_input",
            "/sys/devices/virtual/thermal/thermal_zone0/temp",
    };

    /**
     * Reads the known sensor again, so the next look at cpuTemp is current.
     */
    public static void refresh() {
        if (cpuTempIndex >= 0) {
            readTemperature(cpuTempIndex);
            lastTempTime = System.currentTimeMillis();
        }
    }

    /**
     * Reads sensor index into cpuTemp in degrees Celsius (millidegrees are scaled down); -1 when
     * it cannot be read.
     */
    public static void readTemperature(int index) {
        int value = readInt(tempSensorPaths[index]);
        if (value > 1000) value /= 1000;
        cpuTemp = value;
    }

    /**
     * First line of a file, or null when it cannot be read.
     */
    public static String readString(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * First line of a file as a number, or -1 when it cannot be read or parsed.
     */
    public static int readInt(String path) {
        String line = readString(path);
        if (line == null) return -1;
        try {
            return Integer.parseInt(line.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
