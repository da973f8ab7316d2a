package app.core;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import lib3c.lib3c_root;

/**
 * Reads and writes kernel settings by sysctl key ("net.ipv4.tcp_congestion_control" is
 * /proc/sys/net/ipv4/tcp_congestion_control); writing needs root.
 */
public final class KeyValueLookup {
    public static String procSys = "/proc/sys/";

    public static String pathOf(String key) {
        return procSys + key.replace('.', '/');
    }

    public static String get(String key) {
        String path = pathOf(key);
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line != null ? line.trim() : null;
        } catch (IOException e) {
            ArrayList<String> lines = lib3c_root.rootAvailable ? lib3c_root.readLines(path, true) : null;
            return lines != null && lines.size() != 0 ? lines.get(0).trim() : null;
        }
    }

    public static void set(String key, String value) {
        lib3c_root.runCommand("echo " + value + " > " + pathOf(key), true);
    }
}
