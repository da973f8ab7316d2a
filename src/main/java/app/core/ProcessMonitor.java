package app.core;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lib3c.lib3c_root;

/**
 * Stats about a process
 * <p>
 * record.first contains the complete string
 * record.second contains the package only
 * firstSeen contains the CPU time
 * bytesIn contains the memory used
 *
 */
public final class ProcessMonitor extends ProcessList {
    /* Class specific logging tag */
    private static final String TAG = "3c.processes";

    /* pids that did not resolve to a package */
    public final ArrayList ignoredPids;
    /* known applications */
    public static ArrayList knownProcesses;
    /* excluded applications */
    public static ArrayList excludedPackages;

    public Exception lastException;
    public BootTime usageWindow = null;
    public UsageSnapshot usageSnapshot = null;
    public Context context = null;

    /**
     * Monitor memory and CPU for all processes on the system
     * @param context current context
     */
    public ProcessMonitor(Context context) {
        // Records are kept in ProcessOrder sequence by the parent list.
        super(new ProcessOrder());
        ignoredPids = new ArrayList();
        lastException = new Exception();

        // Holds the application context so the monitor does not keep an activity alive.
        this.context = context.getApplicationContext();

        // Both lists are static and loaded only once per process, so later preference edits are
        // seen only after the save methods or a reload.
        if (knownProcesses == null)
            knownProcesses = loadKnownList();

        if (excludedPackages == null)
            excludedPackages = loadExcludedList();
    }

    /**
     * Load list of packages we exclude
     * @return list of strings
     */
    public static ArrayList loadExcludedList() {
        // Entries are ';' separated; empty pieces from a blank value or doubled separators are
        // dropped, so "" gives an empty list.
        String [] ex = AppHelper.getPreferences().getString("prefKeyExcluded", "", true).split(";");
        ArrayList els = new ArrayList();
        for (String el : ex) {
            if (!el.equals(""))
                els.add(el);
        }
        return els;
    }

    /**
     * Load the list of known processes
     * @return list of strings
     */
    public static ArrayList loadKnownList() {
        // Get known processes from preferences
        String[] candidates = AppHelper.getPreferences().getString("prefKeyKnown", "", false).split(";");

        // Create the actual known process list
        ArrayList known = new ArrayList();
        for (String exe: candidates) {
           if (exe != null && !exe.equals("")) {
                known.add(exe);
            }
        }

        return known;
    }

    /**
     * Save the list of excluded packages
     * @param elements names of excluded packages
     */
    public static void saveExcludedList(ArrayList elements) {
        // Writes entries joined by ';' with no trailing separator, e.g. [a, b] becomes "a;b"; any
        // failure is swallowed and nothing is stored.
        StringBuilder all = new StringBuilder();
        try {
            int size = elements.size();
            for (int i=0; i<size; i++) {
                all.append((String) elements.get(i));
                all.append(";");
            }

            // remove ; from end if there is anything in there
            if (elements.size() != 0)
                all = new StringBuilder(all.substring(0, all.length() - 1));

            PreferenceEditor editor = AppHelper.newEditor();
            editor.putCached("prefKeyExcluded", all.toString());
            AppHelper.commitEditor(editor);
        }
        catch (Exception e) {
            // ignore
        }
    }

    /**
     * Save the list of known processes
     * @param elements names of known packages / processes
     */
    public static void saveKnownList(ArrayList elements) {
        // Iterates a copy so a concurrent change to the caller's list cannot break the loop.
        @SuppressWarnings("unchecked")
        ArrayList clone = new ArrayList(elements);

        StringBuilder all = new StringBuilder();
        int size = clone.size();
        for (int i=0; i<size; i++) {
            all.append((String) clone.get(i));
            all.append(";");
        }

        // remove ; from end if there is anything in there
        if (clone.size() != 0)
            all = new StringBuilder(all.substring(0, all.length() - 1));

        PreferenceEditor editor = AppHelper.newEditor();
        editor.putCached("prefKeyKnown", all.toString());
        AppHelper.commitEditor(editor);
    }

    /**
     * Get a specific process record
     * @param pid identifier of the process
     * @return record or null
     */
    public StatsRecord findByPid(int pid) {
        synchronized (this) {
            for (Object oo : this) {
                StatsRecord paused = (StatsRecord)oo;
                // The record field type holds the numeric pid.
                if (paused.type == pid) {
                    return paused;
                }
            }
        }
        return null;
    }

    /**
     * Get a specific process record
     * @param name identifier of the process
     * @return record (never NULL)
     */
    public StatsRecord findByName(String name) {
        synchronized (this) {
            for (Object oo : this) {
                StatsRecord stats = (StatsRecord) oo;
                if (stats.first.equals(name)) {
                    return stats;
                }
            }
        }

        // Returns an empty record instead of null, so callers test record.first for null to tell a
        // miss.
        return new StatsRecord();
    }

    /**
     * Get a specific process record
     * @param o existing record to check existence
     * @return true if a Stats record exists like the given object, false otherwise
     */
    @Override
    public boolean contains(Object o) {
        // Only exact StatsRecord instances match, and equality is by pid alone, not by name.
        if (o.getClass() != StatsRecord.class) {
            return false;
        }
        StatsRecord stats = (StatsRecord) o;

        synchronized (this) {
            for (Object oo : this) {
                StatsRecord paused = (StatsRecord) oo;
                if (paused.type == stats.type) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Add extra information labels
     * @param context current context
     * @param stats ProcessStats
     */
    public void resolvePackage(Context context, StatsRecord stats) {
        // resolve package name, or fallback to process name
        String tag = "";
        // A name such as "com.app:remote" gives package "com.app" and keeps ":remote" as the tag.
        int index = stats.first.indexOf(":");
        if (index != -1) {
            tag = stats.first.substring(index);
            stats.second = stats.first.substring(0, index);
        }
        else {
            stats.second = stats.first;
        }
        ApplicationInfo info = AppInfoUtils.getApplicationInfo2(context, stats.second);
        if (info == null) {
            // Try for conflicting package names
            if (!stats.first.startsWith("/")) {
                // The uid is read from the cgroup path segment after "/uid_", e.g. "/uid_10123/"
                // gives 10123; a bad number leaves count 0.
                String cgoup = "/proc/" + stats.name + "/cgroup";
                String[] lines = ShellUtils.readLines(cgoup);
                if (lines.length != 0) {
                    for (String line : lines) {
                        index = line.indexOf("/uid_");
                        if (index != -1) {
                            int end = line.indexOf("/", index+5);
                            if (end != -1) {
                                String value = line.substring(index+5, end);
                                try {
                                    stats.count = Integer.parseInt(value);
                                } catch (NumberFormatException e) {
                                    stats.count = 0;
                                }
                                break;
                            }
                        }
                    }
                }
                if (stats.count != 0) {
                    String[] packages = context.getPackageManager().getPackagesForUid(stats.count);
                    stats.enabledFlag = false;
                    if (packages != null && packages.length != 0) {
                        String packageName;
                        // uid 1000 is shared by many packages, so it is pinned to "android" rather
                        // than the first package listed.
                        if (stats.count == 1000) {
                            packageName = "android";
                        }
                        else {
                            packageName = packages[0];
                        }
                        info = AppInfoUtils.getApplicationInfo2(context, packageName);
                        if (info != null) {
                            stats.second = packageName;
                            if (stats.first != null) {
                                if (tag.length() == 0)
                                    tag = ":" + stats.first;
                                // The process name is prefixed with the resolved package, e.g.
                                // "foo" becomes "pkg:foo".
                                stats.first = stats.second + ":" + stats.first;
                            } else {
                                stats.first = stats.second;
                            }
                        }
                    }
                }
            }
        }
        // enabledFlag false marks an app process; true marks a process with no package, which
        // refresh later drops or ignores.
        if (info != null) {
            stats.enabledFlag = false;
            stats.count = info.uid;

            // Get the appropriate list of enabled applications
            PackageManager packageManager = context.getPackageManager();
            packageManager.getPackagesForUid(stats.count);

            // mark system apps
            stats.activeFlag = (info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
        }
        else {
            // pass user friendly name to widgets
            stats.summary = stats.first;
            stats.label = stats.first;
            stats.enabledFlag = true;
        }
    }

    @Override
    public void finalize() throws Throwable {
        context = null;
        clear();
        lastException = null;
        super.finalize();
    }

    /**
     * Get process stats for a kernel process
     * @param stats the record to update
     * @param stat optional pre-read stat line
     */
    public void readKernelStat(StatsRecord stats, String stat) {
        BufferedReader statReader = null;
        try {
            if (stat == null) {
                statReader = new BufferedReader(new FileReader("/proc/" + stats.name + "/stat"), 100);

                // Process stat file -------------------------------------
                stat = statReader.readLine();

                statReader.close();
                statReader = null;
            }

            // process the stat line, it should be okay to expect its length
            String[] info = AppHelper.splitString(stat, ' ');
            // Fields are indexed from 0 after the pid: 13 and 14 are user and system ticks, 18 the
            // priority, 23 the resident pages. Ticks times 10 gives ms at 100 ticks per second,
            // pages times 4 gives KB with 4 KB pages.
            if (info.length >= 23) {
                long utime = (Long.parseLong(info[13]) + Long.parseLong(info[14])) * 10;
                stats.bytesIn = Long.parseLong(info[23]) * 4;
                // firstSeen holds the CPU time used since the last read, e.g. 1500 ms now against
                // 1200 ms before gives 300.
                stats.firstSeen = utime - stats.endTime;
                stats.endTime = utime;
                stats.priority = Integer.parseInt(info[18]);
            }
        } catch (Exception e) {
            if (stats.first != null)
                Log.e(TAG, "Failed to get kernel process " + stats.first + " (" + stats.name + ") information:" + e.getMessage());
            else
                Log.e(TAG, "Failed to get kernel process <unknown> (" + stats.name + ") information:" + e.getMessage());
        }
        finally {
            // Close the statReader if it was left open
            try {
                if (statReader != null)
                    statReader.close();
            } catch(Exception exc) {
                // Do nothing or you might get expection in finally block
            }
        }
    }

    /**
     * Get process stats for a normal process
     * @param stats the record to update
     * @param stat optional String read from /proc/xxx/stat
     * @return the updated record
     */
    public StatsRecord readProcessStat(StatsRecord stats, String stat) {
        try {
            if (stat == null) {
                stat = ShellUtils.readText("/proc/" + stats.name + "/stat");
                if (stat == null)
                    return stats;
            }

            // process the stat line, it should be okay to expect its length
            String[] info = AppHelper.splitString(stat, ' ');
            // Field 1 is the command name in parentheses, e.g. "(sh)" gives "sh".
            if (stats.first == null && info.length > 2) {
                String name = info[1];
                stats.first = name.substring(1, name.length() - 1);
            }

            if (info.length >= 23) {
                long utime = (Long.parseLong(info[13]) + Long.parseLong(info[14])) * 10;
                stats.bytesIn = Long.parseLong(info[23]) * 4;
                stats.priority = Integer.parseInt(info[18]);
                // The first read only sets the baseline and resolves the package; later reads
                // store the CPU delta.
                if (stats.verified) {
                    stats.firstSeen = utime - stats.endTime;
                    stats.endTime = utime;
                    long invol = 0;
                    stats.bytesOut = invol + 0;
                    long vol = 0;
                    stats.voluntaryTime = vol + 0;
                } else {
                    // Field 21 is the start time in ticks, stored in ms.
                    long start = Long.parseLong(info[21]) * 10;

                    stats.startTime = start;
                    stats.endTime = utime;
                    stats.firstSeen = 0;

                    stats.label = stats.first;

                    resolveOrder(stats);

                    stats.verified = true;

                    resolvePackage(context, stats);
                }
            }
        } catch (Exception e) {
            // Do nothing
        }

        return stats;
    }

    /**
     * Query process list
     */
    public synchronized void refresh() {
        Date currentTime;
        currentTime = new Date();
        // On Android N and later without root, /proc is not readable, so usage stats stand in for
        // processes; this path returns without scanning /proc.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !lib3c_root.isRooted()) {
            if (AppInfoUtils.hasUsageStatsAccess(context)) {
                android.app.usage.UsageStatsManager um = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

                long up = new Date().getTime();
                if (usageWindow == null)
                    usageWindow = new BootTime();
                long from = usageWindow.bootTimeMillis;

                if (um != null) {
                    // The end is padded by one hour so the newest usage data falls inside the
                    // window.
                    Map<String, UsageStats> stats = um.queryAndAggregateUsageStats(from, up + 3600000L);
                    for (String name : stats.keySet()) {
                        UsageStats uss = stats.get(name);
                        if (um.isAppInactive(name) || (uss != null && uss.getLastTimeUsed() == 0)) {
                            // remove any records for inactive app
                            StatsRecord record = findByName(name);
                            remove(record);
                        }
                        else {
                            // get package / app info
                            ApplicationInfo info = AppInfoUtils.getApplicationInfo2(context, name);
                            if (info != null && (info.flags & ApplicationInfo.FLAG_STOPPED) == 0) {
                                // create record
                                long delta = uss == null ? 0 : uss.getTotalTimeInForeground();
                                StatsRecord record = findByName(name);
                                // An existing record gets the foreground time since the last poll;
                                // a counter that went back is stored only when negative.
                                if (record.first != null) {
                                    // get the time
                                    if (delta < record.endTime) {
                                        if (delta < 0)
                                            record.firstSeen = delta;
                                    }
                                    else
                                        record.firstSeen = delta - record.endTime;
                                    record.endTime = delta;
                                    if (record.firstSeen != 0)
                                        Log.w(TAG, "Process " + record.first + " new time " + record.firstSeen);
                                }
                                else {
                                    record = new StatsRecord();
                                    record.name = "0";
                                    record.type = 0;
                                    record.second = name;
                                    record.first = name;
                                    record.enabledFlag = true;
                                    record.label = name;
                                    if (uss != null)
                                        record.startTime = uss.getFirstTimeStamp() + SystemClock.elapsedRealtime() - new Date().getTime();
                                    record.endTime = delta;
                                    resolvePackage(context, record);
                                    add(record);
                                }
                                // When the resolved uid differs from the stored id, the uid
                                // becomes the record's id and name.
                                if (record.type != record.count) {
                                    // new entry
                                    record.type = record.count;
                                    record.name = String.valueOf(record.count);
                                    if (uss != null)
                                        record.startTime = uss.getFirstTimeStamp() + SystemClock.elapsedRealtime() - new Date().getTime();
                                }
                            }
                            else {
                                // invalid name or stopped app, remove from the list
                                StatsRecord rem = findByName(name);
                                remove(rem);
                            }
                        }
                    }
                }
                return;
            }
            Log.e(TAG, "Cannot get process list, Android N non-rooted and no usage permission!");
        }

        // get all processes from /proc
        HashMap foutputs = new HashMap();
        // Each glob result looks like "/proc/<pid>/cmdline:<content>", so the pid is the text
        // between "/proc/" and "/cmdline:".
        ArrayList<String> result = lib3c_root.glob("/proc/*/{cmdline,stat}");
        ArrayList pids2 = new ArrayList();
        if (result != null) {
            for (String each : result) {
                int pos = each.indexOf("/cmdline:");
                if (pos > 6 && !each.contains("self")) {
                    pids2.add(each.substring(6, pos));
                }
            }
        }
        String[] pids = (String[]) pids2.toArray(new String[0]);

        // clean up existing app list, checking each record with the glob result
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            StatsRecord stats = (StatsRecord) iterator.next();
            String name = stats.name;
            boolean found = result != null;
            if (found) {
                // try to find the name in our glob result
                String needle = "/" + name + "/";
                found = false;
                for (String haystack : result) {
                    if (haystack.contains(needle)) {
                        found = true;
                        break;
                    }
                }
            }
            // Records that vanished from /proc, or that have no package, are dropped before this
            // scan.
            if (!found || stats.enabledFlag) {
                iterator.remove();
            }
        }
        // get all results as an hashmap
        if (result != null) {
            for (String each : result) {
                int pos = each.indexOf(':');
                if (pos != -1) {
                    String key = each.substring(0, pos);
                    String value = each.substring(pos + 1).trim();
                    if (value.isEmpty()) {
                        // Strips the "cmdline" suffix to build the matching stat path for the log.
                        String cmdline = key.substring(0, key.length() - 7) + "stat";
                        Log.w(TAG, "Empty process : " + lib3c_root.readFile(cmdline, false));
                    }
                    foutputs.put(key, value);
                }
            }
        }
        // parse pids attribs to create individual processes records
        for (String pid : pids) {
            int record_pid = -1;
            try {
                record_pid = Integer.parseInt(pid);
            } catch (NumberFormatException e) {
                // ignore
            }
            //Check for invalid pid
            if (record_pid != -1) {
                StatsRecord stats = new StatsRecord();
                stats.name = pid;
                stats.type = record_pid;
                stats.enabledFlag = true;
                StatsRecord old = findByPid(record_pid);

                // only fetch kernel process info once
                if (old == null) {
                    String stat = null;
                    try {
                        // get command line
                        String cmdline = (String) foutputs.get("/proc/" + pid + "/cmdline");
                        if (cmdline != null) {
                            stats.first = cmdline.trim();
                            if (stats.first.isEmpty())
                                stats.first = null;
                            else {
                                // cmdline arguments are NUL separated; only the executable part is
                                // kept.
                                int first_zero_string = stats.first.indexOf('\0');
                                if (first_zero_string != -1)
                                    stats.first = stats.first.substring(0, first_zero_string);
                            }
                        }

                        // skip binary executables that were already checked
                        if (stats.first != null && stats.first.startsWith("/") && stats.verified)
                            stat = null;
                            // otherwise, if it is not an executable, and we already checked it once
                        else if (ignoredPids.contains(stats.type))
                            stat = null;
                        else {
                            stat = (String) foutputs.get("/proc/" + stats.name + "/stat");
                            readProcessStat(stats, stat);

                            // remember if this pid is not from an executable
                            if (stats.enabledFlag) {
                                ignoredPids.add(stats.type);
                                remove(stats);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error loading kernel process pid: " + stats.name, e);
                    }
                } else {
                    String stat = (String) foutputs.get("/proc/" + stats.name + "/stat");
                    // Package-less records take the kernel path, which skips package resolution.
                    if (old.enabledFlag) {
                        readKernelStat(old, stat);
                    } else {
                        readProcessStat(old, stat);
                    }
                }
            }
        }

        currentTime = new Date();
    }

}
