/*
 * Keeps a per-app firewall as iptables owner-match rules for wifi and mobile-data interfaces, run
 * with root. The constructor tests once per process whether a root shell script can drive the
 * iptables binary and whether the library's direct iptables calls work, and stores both results in
 * static flags that later instances copy. Rule state is two block flags and two uid lists.
 * addUid/removeUid, parseConfig/loadConfig and loadRules fill that state, and toString/saveConfig
 * persist it. apply pushes it with checkRules for IPv4 and IPv6, or else through a shell script
 * built by getScriptContent. Both paths build the same layout: OUTPUT goes to at-fw, at-fw sends
 * traffic to at-fw-wifi or at-fw-apn by interface, and at-fw-reject logs and then rejects.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import lib3c.lib3c_root;

/**
 * The firewall rules class
 */
public final class Firewall extends ScriptInstaller
{
    /**
     * Owner range that matches every uid, used by the catch-all rules that the -9 code turns on;
     * loadRules recognises these rules in iptables listings by searching for the dashed form
     * 0-999999999.
     */
    public final String allUids = "0:999999999";
    
    /**
     * Names of system users that a uid list stores as negative codes; a code c maps to index -c -
     * 1, so this order must stay aligned with systemUserIds.
     */
    public final String[] systemUserNames = new String[]{
        "adb",
        "media",
        "vpn",
        "shell",
        "gps",
        "root",
        "network_stack",        
    };

    /**
     * Code stored in a uid list for the user name at the same index, e.g. "shell" at index 3 is
     * -4, and -4 decodes back to index 3. loadRules uses this pairing to turn a listed name into
     * its code.
     */
    public final int[] systemUserIds = new int[]{
        -1,
        -2,
        -3,
        -4,
        -5,
        -6,
        -7,
    };

    // Wifi and ethernet interface patterns
    public final String[] wifiInterfaces =
        {
            "eth+",
            "wlan+",
            "tiwlan+",
            "eth0+",
            "ra+",
            "wlan0+",
            "bnep+",
        };

    // Mobile data interface patterns
    public final String[] mobileInterfaces =
        {
            "rmnet+",
            "pdp+",
            "rmnet_sdio+",
            "uwbr+",
            "wimax+",
            "vsnet+",
            "ccmni+",
            "ccmni0+",
            "rmnet1+",
            "rmnet_sdio1+",
            "qmi+",
            "svnet0+",
            "wwan0+",
            "wwan+",
            "rmnet_sdio0+",
            "cdma_rmnet+",
            "evdo_rmnet+",
            "lte_rmnet+",
            "rmnet0+",
            "rmnet_usb+",
            "usb+",
            "usb0+",
            "clat4+",
            "cc2mni+",
            "bond1+",
            "rmnet_smux+",
            "v4-rmnet+",
        };


    /***********************************
     * Static variables
     ***********************************/
    public static String iptablesPath;

    // Probe results shared by every instance, since the probe runs once per process
    private static boolean probedScriptFile = true;
    private static boolean probedDirectApply = true;

    
    /***********************************
     * Member variables
     ***********************************/
    // Wifi/mobile rules
    public        boolean blockWifi;
    /**
     * For each interface group, a true block flag rejects traffic by default and makes the
     * matching uid list an allow list; a false flag rejects only the listed uids.
     */
    public        boolean blockMobile;
    /**
     * Per-instance copies of the probe results. Without root the constructor leaves both at true,
     * so apply tries the direct path first and the script path second.
     */
    public        boolean useScriptFile   = true;
    public        boolean directApply     = true;

    // Associated sets of UID
    public final ArrayList<Integer> wifiUids     = new ArrayList<>();
    /**
     * Entries are app uids (positive), system-user codes -1 to -7, or -9 for the catch-all owner
     * rule; every add path checks contains first, so entries stay unique.
     */
    public final ArrayList<Integer> mobileUids   = new ArrayList<>();

    // My application context
    public final Context appContext;



    /**
     * Create a new firewall helper
     * 
     */
    public Firewall(Context context)
    {
        // The base installer keeps this context; apply, toString and uidOf reach it through the
        // inherited field.
        super(context);

        // Application context kept for the telephony check in loadRules.
        appContext = context.getApplicationContext();

        // The probe needs root; without it nothing is tested and both mode flags stay true.
        if (lib3c_root.hasRoot())
        {
            // iptablesPath also marks the probe as done: once it is non-null, later instances skip
            // straight to copying the static results. If the path search returns null, the probe
            // runs again on the next construction.
            if (iptablesPath == null)
            {
                // worked is set when the root shell output names the test chain; fallback is set
                // when a listed rule shows an owner match printed as root, meaning the uid 0 rule
                // really went in. The script path needs both.
                int worked = 0;
                int fallback = 0;
            
                iptablesPath = AppHelper.findInPath("iptables");
                
                // Flush, create, add one owner rule for uid 0, list, then flush again so the test
                // chain ends empty. The same sequence is used for the shell test and the direct
                // test.
                String[] commands = new String[] {
                    "-F at-testing",
                    "--new at-testing",
                    "-A at-testing -m owner --uid-owner 0 -j RETURN",
                    "-L at-testing",
                    "-F at-testing",
                };
                
                if (iptablesPath != null)
                {
                    StringBuilder sb = new StringBuilder();
                    for (String command : commands)
                    {
                        // Each command is prefixed with the found binary and put on its own line,
                        // so the whole test runs as one root script.
                        sb.append(iptablesPath).append(' ').append(command).append("\n");
                    }
                    
                    ArrayList<String> result = lib3c_root.runAsRoot(sb.toString(), true);
                    if (result != null)
                    {
                        for (String line : result)
                        {
                            if (line.contains("at-testing"))
                            {
                                worked = 1;
                            }
                            if (line.contains("owner") && line.contains("root")) 
                            {
                                fallback = 1;
                            }
                        }
                    }
                }
    
                // A missing marker (including when no binary was found and nothing ran) turns off
                // the script path for this process.
                if (worked == 0 || fallback == 0)
                {
                    Log.w("3c.control", "Using jni iptables (no init.d support)");
                    useScriptFile = false;
                }
                
                // Direct test: each command goes through runIptables on the IPv4 table. Only the
                // -L output is checked; a listing without the chain name turns off the direct
                // path, and a null listing leaves it as it was.
                for (String command : commands)
                {
                    ArrayList<String> result = lib3c_root.runIptables(command, false);
                    if (result != null && command.contains("-L"))
                    {
                        boolean found = false;
                        for (String line : result)
                        {
                            if (line.contains("at-testing"))
                            {
                                found = true;
                                break;
                            }
                        }
                        if (!found)
                        {
                            Log.e("3c.control", "Cannot use jni iptables (fallback " + useScriptFile + ")");
                            directApply = false;
                        }
                    }
                }
                // Saved to the statics so every later instance gets the same result without
                // running the test again.
                probedScriptFile = useScriptFile;
                probedDirectApply = directApply;
            }
            // Runs for every rooted instance, including the one that just ran the probe.
            useScriptFile = probedScriptFile;
            directApply = probedDirectApply;
        }    
    }

    /**
     * Builds the rules redirecting DNS requests to a server
     *
     * @param dnsServer the DNS server address, or null for none
     *
     * @return the rules, empty when no server is given
     */
    public static String getDnsRedirectRules(String dnsServer)
    {
        StringBuilder sb = new StringBuilder();
        if (dnsServer != null)
        {
            sb.append(iptablesPath).append(" -t nat -I OUTPUT -p tcp --dport 53 -j DNAT --to-destination ").append(dnsServer).append(":53\n");
            sb.append(iptablesPath).append(" -t nat -I OUTPUT -p udp --dport 53 -j DNAT --to-destination ").append(dnsServer).append(":53\n");
        }
        return sb.toString();
    }

    /**
     * Returns true if any firewall rule is set
     *
     * @return true if any firewall rule is set
     */
    public final boolean hasRules()
    {
        // True if either group blocks by default or either list has an entry. After apply has run
        // with a block flag set, the app's own uid is in that list, so this also returns true
        // then.
        return this.blockMobile || this.blockWifi || this.mobileUids.size() != 0 || this.wifiUids.size() != 0;
    }


    /**
     * Add an application by uid to firewall rules
     *
     * @param type the connexion type 1 for wifi, otherwise mobile
     * @param appEntry the app entry to add
     */
    public final void addUid(int type, FirewallAppEntry appEntry)
    {
        // An entry without application info falls back to its count field as the uid.
        int uid;

        // Fall back to the entry uid when there is no application info
        if (appEntry.appInfo != null)
            uid = appEntry.appInfo.uid;
        else
            uid = appEntry.count;

        // Only 1 selects wifi; any other type value goes to the mobile list. Duplicates are
        // ignored.
        if (type == 1)
        {
            if (!this.wifiUids.contains(uid))
                this.wifiUids.add(uid);
        }
        else
        {
            if (!this.mobileUids.contains(uid))
                this.mobileUids.add(uid);
        }
    }


    /**
     * Remove an application by uid from firewall rules
     *
     * @param type the connexion type 1 for wifi, otherwise mobile
     * @param appEntry the app entry to remove
     */
    public final void removeUid(int type, FirewallAppEntry appEntry)
    {
        // Fall back to the entry uid when there is no application info
        int uid;
        if (appEntry.appInfo != null)
            uid = appEntry.appInfo.uid;
        else
            uid = appEntry.count;

        // Remove the corresponding uid
        if (type == 1)
        {
            // Boxing selects ArrayList.remove(Object), which removes by value; remove(int) would
            // remove by index, so for example remove(5) would drop the sixth entry instead of uid
            // 5.
            this.wifiUids.remove(Integer.valueOf(uid));
        }
        else 
        {
            this.mobileUids.remove(Integer.valueOf(uid));
        }
    }
    

    /**
     * Apply firewall rules
     *
     * @return false if rules were applied with the script fallback
     */
    public final boolean apply()
    {
        // context is the inherited field kept by the base installer.
        Context context = this.context;

        // Add current application uid for consistence
        int appUid = context.getApplicationInfo().uid;
        // These are the field lists themselves, so the changes below to the app's own uid stay in
        // the state that toString and saveConfig later write.
        ArrayList<Integer> mobileUids = this.mobileUids;
        ArrayList<Integer> wifiUids = this.wifiUids;
        // In block mode the app's own uid is added so the app is allowed; otherwise it is removed
        // so the app is never on a reject list.
        if (this.blockMobile)
        {
            if (!mobileUids.contains(appUid))
                mobileUids.add(appUid);
        }
        else
        {
            // The cast selects remove(Object); without it the uid would be used as an index.
            mobileUids.remove((Integer)appUid);
        }
        if (this.blockWifi)
        {
            if (!wifiUids.contains(appUid))
                wifiUids.add(appUid);
        }
        else
        {
            wifiUids.remove((Integer)appUid);
        }

        // IPv4 and IPv6 are both applied; only if both succeed does apply return true here,
        // otherwise it goes on to the script path when that is enabled.
        if (directApply)
        {
            // JNI mode
            boolean ret4 = this.checkRules(false);
            boolean ret6 = this.checkRules(true);
            if (ret6 && ret4) return true;
        }
        
        // The script holds only commands for the IPv4 binary. This branch returns false even when
        // the script ran; with both modes off nothing is applied and true is returned.
        if (useScriptFile)
        {
            // Get script content
            String scriptContent = this.getScriptContent();
            if (scriptContent != null)
            {
                try
                {
                    // Open temporary file for writing
                    File tmpFile = new File(context.getCacheDir() + "/at_fw.tmp");
                    tmpFile.delete();
                    // FileWriter starts the file empty; the 256-char buffer is flushed only when
                    // the writer is closed.
                    BufferedWriter writer = new BufferedWriter(new FileWriter(tmpFile), 256);

                    String ret = lib3c_root.lastRootOutput;

                    try
                    {
                        // Write sh header
                        writer.write("#!/system/bin/sh\n");

                        // Write script
                        writer.write(scriptContent);
                    }
                    finally
                    {
                        // Closing in finally flushes the script to disk before sh reads it, and
                        // releases the file even if a write fails.
                        writer.close();
                    }

                    // Fix script RWX
                    lib3c_root.chmod("600", tmpFile.getPath(), false, false);

                    // execute script
                    lib3c_root.runAsRoot("sh " + tmpFile.getPath(), true);
                }
                catch (IOException ignored) { }
            }

            return false;
        }

        return true;
    }

    /**
     * Creates the script content
     * 
     * @return the firewall shell script
     */
    @Override
    public final String getScriptContent()
    {
        // String builder to build the firewall commands
        StringBuilder sb = new StringBuilder("#!/system/bin/sh\n");

        // Produces the same commands as checkRules in the same order, one per line, each prefixed
        // with iptablesPath.
        String ret = lib3c_root.lastRootOutput;

        // Flush any current rules
        sb.append(iptablesPath).append(" -F at-fw").append("\n");
        sb.append(iptablesPath).append(" -F at-fw-wifi").append("\n");
        sb.append(iptablesPath).append(" -F at-fw-apn").append("\n");
        sb.append(iptablesPath).append(" -F at-fw-reject").append("\n");

        // Create new chains
        sb.append(iptablesPath).append(" --new at-fw").append("\n");
        sb.append(iptablesPath).append(" --new at-fw-wifi").append("\n");
        sb.append(iptablesPath).append(" --new at-fw-apn").append("\n");
        sb.append(iptablesPath).append(" --new at-fw-reject").append("\n");

        // Set default chain rules allow
        sb.append(iptablesPath).append(" -P INPUT ACCEPT").append("\n");
        sb.append(iptablesPath).append(" -P OUTPUT ACCEPT").append("\n");
        sb.append(iptablesPath).append(" -P FORWARD ACCEPT").append("\n");

        // Set at-fw rule in first place for OUTPUT
        sb.append(iptablesPath).append(" -D OUTPUT -g at-fw").append("\n");
        sb.append(iptablesPath).append(" -I OUTPUT 1 -g at-fw").append("\n");

        // Allow root DNS resolve and ntp
        sb.append(iptablesPath).append(" -A at-fw -m owner --uid-owner ").append("0").append(" -p udp --dport 53 -j RETURN").append("\n");
        sb.append(iptablesPath).append(" -A at-fw -m owner --uid-owner ").append("0").append(" -p udp --dport 123 -j RETURN").append("\n");

        // Create the logged reject chain
        sb.append(iptablesPath).append(" -A at-fw-reject -j LOG --log-uid --log-prefix 'IPTABLES:'").append("\n");
        sb.append(iptablesPath).append(" -A at-fw-reject -j REJECT").append("\n");

        // Add interface basic rules
        for (String wifiInterface : wifiInterfaces)
            sb.append(iptablesPath).append(" -A at-fw -o ").append(wifiInterface).append(" -j at-fw-wifi").append("\n");
        for (String mobileInterface : mobileInterfaces)
            sb.append(iptablesPath).append(" -A at-fw -o ").append(mobileInterface).append(" -j at-fw-apn").append("\n");

        // When wifi blocks by default, the dhcp and wifi system users are allowed first unless
        // they are already listed; getUidForName returns -1 for an unknown name, and that skips
        // the rule.
        if (this.blockWifi)
        {
            // Add system uids for wifi
            int uid = android.os.Process.getUidForName("dhcp");
            if (uid != -1 && !this.wifiUids.contains(uid))
            {
                sb.append(iptablesPath).append(" -A at-fw-wifi -m owner --uid-owner ").append(uid).append(" -j RETURN").append("\n");
            }
            uid = android.os.Process.getUidForName("wifi");
            if (uid != -1 && !this.wifiUids.contains(uid))
            {
                sb.append(iptablesPath).append(" -A at-fw-wifi -m owner --uid-owner ").append(uid).append(" -j RETURN").append("\n");
            }
        }

        // Listed uids are allowed when blocking all traffic, rejected otherwise
        String wifiAction = "at-fw-reject";
        String mobileAction = "at-fw-reject";
        if (this.blockWifi)
        {
            wifiAction = "RETURN";
        }
        if (this.blockMobile)
        {
            mobileAction = "RETURN";
        }

        // Wifi rules
        boolean allowRoot = false;
        // Positive values become numeric owner rules. -9 only sets a flag used by the final rules.
        // Any other value is decoded with -uid - 1 into systemUserNames, e.g. -4 becomes index 3,
        // "shell", and the rule matches by user name; values outside 0..6 after decoding, 0
        // included, add nothing.
        for (int uid : this.wifiUids)
        {
            if (uid > 0)
            {
                sb.append(iptablesPath).append(" -A at-fw-wifi -m owner --uid-owner ").append(uid).append(" -j ").append(wifiAction).append("\n");
            }
            else if (uid == -9)
            {
                allowRoot = true;
            }
            else
            {
            	uid = -uid - 1;
            	if (uid < systemUserNames.length && uid >= 0)
            	{
	                // Retrieve username
	                String user = systemUserNames[uid];
	                android.os.Process.getUidForName(user);

	                // Add iptables rule
	                sb.append(iptablesPath).append(" -A at-fw-wifi -m owner --uid-owner ").append(user).append(" -j ").append(wifiAction).append("\n");
            	}
            }
        }

        // Mobile rules
        boolean allowRootApn = false;
        for (int uid : this.mobileUids)
        {
            if (uid > 0)
            {
                sb.append(iptablesPath).append(" -A at-fw-apn -m owner --uid-owner ").append(uid).append(" -j ").append(mobileAction).append("\n");
            }
            else if (uid == -9)
            {
                allowRootApn = true;
            }
            else
            {
            	// Here 0 is not decoded, so it selects index 0, "adb"; negative codes decode as in
            	// the wifi loop.
            	if (uid != 0) uid = -uid - 1;
            	if (uid < systemUserNames.length && uid >= 0)
            	{
	                // Retrieve username
	                String user = systemUserNames[uid];
	                android.os.Process.getUidForName(user);

	                // Add iptables rule
	                sb.append(iptablesPath).append(" -A at-fw-apn -m owner --uid-owner ").append(user).append(" -j ").append(mobileAction).append("\n");
            	}
            }
        }

        // Final rules for wifi
        if (this.blockWifi)
        {
            if (allowRoot)
            {
                sb.append(iptablesPath).append(" -A at-fw-wifi -m owner --uid-owner ").append(allUids).append(" -j at-fw-reject").append("\n");
                sb.append(iptablesPath).append(" -A at-fw-wifi -j RETURN").append("\n");
            }
            else
            {
                sb.append(iptablesPath).append(" -A at-fw-wifi -j at-fw-reject").append("\n");
            }
        }
        else
        {
            if (allowRoot)
            {
                sb.append(iptablesPath).append(" -A at-fw-wifi -m owner --uid-owner ").append(allUids).append(" -j RETURN").append("\n");
                sb.append(iptablesPath).append(" -A at-fw-wifi -j at-fw-reject").append("\n");
            }
            else
            {
                sb.append(iptablesPath).append(" -A at-fw-wifi -j RETURN").append("\n");
            }
        }

        // Final rules for mobile
        if (this.blockMobile)
        {
            if (allowRootApn)
            {
                sb.append(iptablesPath).append(" -A at-fw-apn -m owner --uid-owner ").append(allUids).append(" -j at-fw-reject").append("\n");
                sb.append(iptablesPath).append(" -A at-fw-apn -j RETURN").append("\n");
            }
            else
            {
                sb.append(iptablesPath).append(" -A at-fw-apn -j at-fw-reject").append("\n");
            }
        }
        else
        {
            if (allowRootApn)
            {
                sb.append(iptablesPath).append(" -A at-fw-apn -m owner --uid-owner ").append(allUids).append(" -j RETURN").append("\n");
                sb.append(iptablesPath).append(" -A at-fw-apn -j at-fw-reject").append("\n");
            }
            else
            {
                sb.append(iptablesPath).append(" -A at-fw-apn -j RETURN").append("\n");
            }
        }
        
        return sb.toString();
    }


    /**
     * Compare two firewall object
     *
     * @param f the other firewall
     *
     * @return true if firewalls have same values
     */
    @Override
    public final boolean equals(Object f)
    {
        // Cast if possible
        if (f instanceof Firewall)
        {
            // Make the comparison
            Firewall fw = (Firewall)f;

            // Compare first level params
            if (this.blockMobile != fw.blockMobile) return false;
            // Block flags must match, and then both lists must have the same size and equal
            // contents as judged by AppHelper.
            if (this.blockWifi != fw.blockWifi) return false;

            // Compare sizes of arrays
            if (this.wifiUids.size() != fw.wifiUids.size()) return false;
            if (this.mobileUids.size() != fw.mobileUids.size()) return false;

            // Compare content of arrays
            if (!AppHelper.equalsIntegerArrays(this.wifiUids.toArray(new Integer[0]), fw.wifiUids.toArray(new Integer[0]))) return false;
            if (!AppHelper.equalsIntegerArrays(this.mobileUids.toArray(new Integer[0]), fw.mobileUids.toArray(new Integer[0]))) return false;

            // Passed all tests
            return true;
        }

        // Else not equals
        return super.equals(f);
    }

   
    /**
     * Returns the parsable firewall string
     *
     * @return the parsable firewall string
     */
    @Override
    public final String toString()
    {
        // Instantiate a new string builder
        StringBuilder sb = new StringBuilder();

        // Build the parsable string
        sb.append(this.blockWifi?"1":"0").append("|").append(this.blockMobile?"1":"0").append("|");

        // Add wifi rules uids
        int uid;
        // Format is wifiFlag|mobileFlag|uid:name,...|uid:name,... with every entry ending in a
        // comma. A uid the package manager cannot name is written with the text null, which
        // parseConfig reads as "keep the numeric uid". Example: blockWifi true, blockMobile false,
        // wifi [10050] and no mobile uids gives "1|0|10050:<name>,|".
        for (int i=0, size=this.wifiUids.size(); i<size; i++)
        {
            uid = this.wifiUids.get(i);
            sb.append(uid).append(':').append(context.getPackageManager().getNameForUid(uid)).append(",");
        }

        // Add mobile rules uids
        sb.append("|");
        for (int i=0, size=this.mobileUids.size(); i<size; i++)
        {
            uid = this.mobileUids.get(i);
            sb.append(uid).append(':').append(context.getPackageManager().getNameForUid(uid)).append(",");
        }

        // Return string result
        return sb.toString();
    }


    /**
     * load  firewall rules
     */
    public final void loadRules()
    {
        // Load wifi rules
        ArrayList<String> rules = lib3c_root.runIptables("-L at-fw-wifi", false);
        // Reads the live at-fw-wifi chain into the current state. It only adds uids and only sets
        // the block flag to true, so existing entries are merged with what is found rather than
        // replaced.
        if (rules != null)
        {
            String rule, user;
            Integer uid;
            int offset, pos;
    
            // Store iptables rules lines size
            int size = rules.size();
    
            // Check lines one by one
            for (int i=0; i<size; i++)
            {
                // The owner uid or user name is the last word of the line
                rule = rules.get(i).trim();
                // Owner rules other than the catch-all range carry a uid or user name as their
                // last word. Lines with the range, and lines without an owner match, fall through
                // to the verdict checks below.
                if (rule.contains("owner") && !rule.contains("0-999999999"))
                {
                    // Find last rule line
                    offset = rule.lastIndexOf(' ');
    
                    // Get numeric id or user name
                    if (offset != -1)
                    {
                        user = rule.substring(offset + 1);
                        uid = android.os.Process.getUidForName(user);
                        // A name that resolves to uid 0 is stored as -6, which decodes to index 5,
                        // "root".
                        if (uid == 0) uid = -6;
    
                        // Check if system rule or custom one
                        if (!this.wifiUids.contains(uid) && uid != -1)
                        {
                            // Any other resolved uid is added as is. This includes the dhcp and
                            // wifi rules that block mode adds on its own.
                            this.wifiUids.add(uid);
                        }
                        else if (uid == -1)
                        {
                            // An unresolved name is looked up in systemUserNames and stored as its
                            // paired code, e.g. "vpn" becomes -3; a name that is in neither is
                            // ignored.
                            for (pos = 0; pos<this.systemUserNames.length; pos++)
                                if (systemUserNames[pos].equals(user))
                                {
                                    if (!this.wifiUids.contains(systemUserIds[pos]))
                                        this.wifiUids.add(systemUserIds[pos]);
                                    break;
                                }
                        }
                    }
                }
                else if (rule.startsWith("RETURN"))
                {
                    // A RETURN line with the range marks the non-blocking layout that has the
                    // catch-all rule, so -9 is recorded.
                    if (!this.wifiUids.contains(-9) && rule.contains("0-999999999"))
                        this.wifiUids.add(-9);
                } 
                else if (rule.startsWith("at-fw-reject"))
                {
                    // A reject line seen before any -9 means block mode: the catch-all reject
                    // (with the range) also records -9, and a plain final reject only sets the
                    // flag. A reject line after a -9 is the non-blocking tail and changes nothing.
                    if (!this.wifiUids.contains(-9))
                    {
                        this.blockWifi = true;
                        if (rule.contains("0-999999999"))
                            this.wifiUids.add(-9);
                    }
                }
            }
        }
        
        // Mobile rules are read only on devices with telephony; otherwise the method stops after
        // the wifi rules.
        if (!AppHelper.hasTelephony(appContext)) return;

        // Load mobile rules
        rules = lib3c_root.runIptables("-L at-fw-apn", false);
        if (rules != null)
        {
            String rule, user;
            Integer uid;
            int offset, pos;
    
            // Store iptables rules lines size
            int size = rules.size();
    
            // Check lines one by one
            for (int i=0; i<size; i++)
            {
                // The owner uid or user name is the last word of the line
                rule = rules.get(i).trim();
                // Same parsing as the wifi chain, applied to at-fw-apn and the mobile list and
                // flag.
                if (rule.contains("owner") && !rule.contains("0-999999999"))
                {
                    // Find last rule line
                    offset = rule.lastIndexOf(' ');

                    // Get numeric id or user name
                    if (offset != -1)
                    {
                        user = rule.substring(offset + 1);
                        uid = android.os.Process.getUidForName(user);
                        if (uid == 0) uid = -6;
    
                        // Check if system rule or custom one
                        if (!this.mobileUids.contains(uid) && uid != -1)
                        {
                            this.mobileUids.add(uid);
                        }
                        else if (uid == -1)
                        {
                            for (pos = 0; pos<this.systemUserNames.length; pos++)
                                if (systemUserNames[pos].equals(user))
                                {
                                    if (!this.mobileUids.contains(systemUserIds[pos]))
                                        this.mobileUids.add(systemUserIds[pos]);
                                    break;
                                }
                        }
                    }
                }
                else if (rule.startsWith("RETURN"))
                {
                    if (!this.mobileUids.contains(-9) && rule.contains("0-999999999"))
                        this.mobileUids.add(-9);
                } 
                else if (rule.startsWith("at-fw-reject"))
                {
                    if (!this.mobileUids.contains(-9))
                    {
                        this.blockMobile = true;
                        if (rule.contains("0-999999999"))
                            this.mobileUids.add(-9);
                    }
                }
            }
        }
    }
    

    /**
     * Load firewall rules from string config
     *
     * @param fwConfig the firewall parsable string
     */
    public final void parseConfig(String fwConfig)
    {
        // Split the fw config values array
        String[] values = AppHelper.splitString(fwConfig, '|');

        // Control number of values
        if (values.length == 4)
        {
            // No control of these values, assumed correct anyway
            if (values[0].length() == 1)
                this.blockWifi = values[0].charAt(0) == '1';
            if (values[1].length() == 1)
                this.blockMobile = values[1].charAt(0) == '1';

            // Split items
            String[] items;
            int uid;

            // Add wifi rules uids
            String[] wifiValues = AppHelper.splitString(values[2], ',');
            // The loop stops before the last piece, which follows the trailing comma that toString
            // writes after every entry.
            for (int i=0, size=wifiValues.length; i<size-1; i++)
            {
                items = AppHelper.splitString(wifiValues[i], ':');
                // parseInt throws on a uid field that is not a number; the exception is not caught
                // here.
                uid = Integer.parseInt(items[0]);
                // A stored package name takes priority over the stored number: the uid is resolved
                // again through uidOf, so the entry follows the package's current uid. An unknown
                // package gives -1, and the entry is dropped.
                if (items.length == 2 && !items[1].equals("null"))
                    uid = uidOf(items[1]);
                if (uid != -1)
                {
                    if (!this.wifiUids.contains(uid))
                        this.wifiUids.add(uid);
                }
            }

            // Add mobile rules uids
            String[] mobileValues = AppHelper.splitString(values[3], ',');
            for (int i=0, size=mobileValues.length; i<size-1; i++)
            {
                items = AppHelper.splitString(mobileValues[i], ':');
                uid = Integer.parseInt(items[0]);
                if (items.length == 2 && !items[1].equals("null"))
                    uid = uidOf(items[1]);
                if (uid != -1)
                {
                    if (!this.mobileUids.contains(uid))
                        this.mobileUids.add(uid);
                }
            }
        }
    }

    /**
     * Returns the uid of a package
     * 
     * @param packageName the package name
     * @return the uid or -1 if not found
     */
    public final int uidOf(String packageName)
    {
        // Try to support sdk before 24
        try
        {
            // For 24 or over, new API
            if (AppHelper.isSdkAtLeast(24))
            {
                // From API 24 the uid comes from the package manager through the helper; earlier
                // releases read it from the application info.
                PackageManager pm = this.context.getPackageManager();
                return ContextMenuHelper.getPackageUid(pm, packageName);
            }
            // Use old SDK call
            else
            {
                ApplicationInfo appInfo = AppInfoUtils.getApplicationInfo2(this.context, packageName);
                if (appInfo != null)
                    return appInfo.uid;
            }
        }
        catch (Exception e) { }

        // Reached when the package is not found or any exception is thrown.
        return -1;
    }

    /**
     * Load the firewall config from storage
     */
    public final void loadConfig()
    {
        // Try to load from storage
        String fwConfig = AppHelper.getPreferences().getString("FW_CFG", "", false);
        // An empty stored value fails parseConfig's field check. parseConfig only adds to the
        // lists, so entries already in memory are kept.
        this.parseConfig(fwConfig);
    }


    /**
     * Save a firewall config to store it
     *
     */
    public final void saveConfig()
    {
        // Save config to preferences
        PreferenceEditor editor = AppHelper.newEditor();
        // Stored in the toString format under the key that loadConfig reads, so the two
        // round-trip.
        editor.putCached("FW_CFG", this.toString());
        AppHelper.commitEditor(editor);
    }
    
    /**
     * Apply firewall rules directly through iptables
     *
     * @param ip6 true for IPv6 rules, false for IPv4
     *
     * @return true if all rules were applied
     */
    public final boolean checkRules(boolean ip6)
    {
        // Builds the same layout as getScriptContent, one runIptables call per rule. Using &=
        // means every command still runs after a failure, and the result is true only if no call
        // returned null.
        boolean result = true;
        
        // Clean all
        result &= lib3c_root.runIptables("-F at-fw", ip6) != null;
        result &= lib3c_root.runIptables("-F at-fw-wifi", ip6) != null;
        result &= lib3c_root.runIptables("-F at-fw-apn", ip6) != null;
        result &= lib3c_root.runIptables("-F at-fw-reject", ip6) != null;

        // Create new chains
        result &= lib3c_root.runIptables("--new at-fw", ip6) != null;
        result &= lib3c_root.runIptables("--new at-fw-wifi", ip6) != null;
        result &= lib3c_root.runIptables("--new at-fw-apn", ip6) != null;
        result &= lib3c_root.runIptables("--new at-fw-reject", ip6) != null;

        // Set default chain rules to allow
        result &= lib3c_root.runIptables("-P INPUT ACCEPT", ip6) != null;
        result &= lib3c_root.runIptables("-P OUTPUT ACCEPT", ip6) != null;
        result &= lib3c_root.runIptables("-P FORWARD ACCEPT", ip6) != null;

        // Set at-fw rule in first place
        result &= lib3c_root.runIptables("-D OUTPUT -g at-fw", ip6) != null;
        result &= lib3c_root.runIptables("-I OUTPUT 1 -g at-fw", ip6) != null;

        // Allow root DNS resolve and ntp
        result &= lib3c_root.runIptables("-A at-fw -m owner --uid-owner " + "0" + " -p udp --dport 53 -j RETURN", ip6) != null;
        result &= lib3c_root.runIptables("-A at-fw -m owner --uid-owner " + "0" + " -p udp --dport 123 -j RETURN", ip6) != null;

        // Create the logged reject chain
        result &= lib3c_root.runIptables("-A at-fw-reject -j LOG --log-uid --log-prefix 'IPTABLES:'", ip6) != null;
        result &= lib3c_root.runIptables("-A at-fw-reject -j REJECT", ip6) != null;

        // Add interface basic rules
        for (String wifi : wifiInterfaces)
        {
            // One dispatch rule per interface pattern, for wifi and then for mobile, as in the
            // script.
            result &= lib3c_root.runIptables("-A at-fw -o " + wifi + " -j at-fw-wifi", ip6) != null;
        }
        for (String apn2 : mobileInterfaces)
        {
            result &= lib3c_root.runIptables("-A at-fw -o " + apn2 + " -j at-fw-apn", ip6) != null;
        }

        int uid;
        if (this.blockWifi)
        {
            // Add system uids for wifi
            uid = android.os.Process.getUidForName("dhcp");
            if (uid != -1 && !this.wifiUids.contains(uid))
            {
                result &= lib3c_root.runIptables("-A at-fw-wifi -m owner --uid-owner " + uid + " -j RETURN", ip6) != null;
            }
            uid = android.os.Process.getUidForName("wifi");
            if (uid != -1 && !this.wifiUids.contains(uid))
            {
                result &= lib3c_root.runIptables("-A at-fw-wifi -m owner --uid-owner " + uid + " -j RETURN", ip6) != null;
            }
        }

        // Listed uids are allowed when blocking all traffic, rejected otherwise
        String wifiAction = "at-fw-reject";
        String mobileAction = "at-fw-reject";
        if (this.blockWifi)
        {
            wifiAction = "RETURN";
        }
        if (this.blockMobile)
        {
            mobileAction = "RETURN";
        }

        // Wifi rules
        boolean allowRoot = false;
        // Decodes each entry as in getScriptContent: positive uids are numeric rules, -9 sets the
        // flag for the tail rules, other values are decoded with -u - 1 into systemUserNames.
        for (int u : this.wifiUids)
        {
            if (u > 0)
            {
                result &= lib3c_root.runIptables("-A at-fw-wifi -m owner --uid-owner " + u + " -j " + wifiAction, ip6) != null;
            }
            else if (u == -9)
            {
                allowRoot = true;
            }
            else
            {
            	u = -u - 1;
            	if (u < systemUserNames.length && u >= 0)
            	{
	                // Retrieve username
	                String user2 = systemUserNames[u];
	                android.os.Process.getUidForName(user2);

	                // Add iptables rule
	                result &= lib3c_root.runIptables("-A at-fw-wifi -m owner --uid-owner " + user2 + " -j " + wifiAction, ip6) != null;
            	}
            }
        }

        // Mobile rules
        boolean allowRootApn = false;
        for (int u : this.mobileUids)
        {
            if (u > 0)
            {
                result &= lib3c_root.runIptables("-A at-fw-apn -m owner --uid-owner " + u + " -j " + mobileAction, ip6) != null;
            }
            else if (u == -9)
            {
                allowRootApn = true;
            }
            else
            {
            	// As in the script, 0 is not decoded here and selects index 0, "adb".
            	if (u != 0) u = -u - 1;
            	if (u < systemUserNames.length && u >= 0)
            	{
	                // Retrieve username
	                String user2 = systemUserNames[u];
	                android.os.Process.getUidForName(user2);

	                // Add iptables rule
	                result &= lib3c_root.runIptables("-A at-fw-apn -m owner --uid-owner " + user2 + " -j " + mobileAction, ip6) != null;
            	}
            }
        }

        // Final rules for wifi
        if (this.blockWifi)
        {
            // Tail rules follow the same four cases as the script: with -9 the tail splits on the
            // owner match, and without it one rule applies the default.
            if (allowRoot)
            {
                result &= lib3c_root.runIptables("-A at-fw-wifi -m owner --uid-owner " + allUids + " -j at-fw-reject", ip6) != null;
                result &= lib3c_root.runIptables("-A at-fw-wifi -j RETURN", ip6) != null;
            }
            else
            {
                result &= lib3c_root.runIptables("-A at-fw-wifi -j at-fw-reject", ip6) != null;
            }
        }
        else
        {
            if (allowRoot)
            {
                result &= lib3c_root.runIptables("-A at-fw-wifi -m owner --uid-owner " + allUids + " -j RETURN", ip6) != null;
                result &= lib3c_root.runIptables("-A at-fw-wifi -j at-fw-reject", ip6) != null;
            }
            else
            {
                result &= lib3c_root.runIptables("-A at-fw-wifi -j RETURN", ip6) != null;
            }
        }

        // Final rules for mobile
        if (this.blockMobile)
        {
            if (allowRootApn)
            {
                result &= lib3c_root.runIptables("-A at-fw-apn -m owner --uid-owner " + allUids + " -j at-fw-reject", ip6) != null;
                result &= lib3c_root.runIptables("-A at-fw-apn -j RETURN", ip6) != null;
            }
            else
            {
                result &= lib3c_root.runIptables("-A at-fw-apn -j at-fw-reject", ip6) != null;
            }
        }
        else
        {
            if (allowRootApn)
            {
                result &= lib3c_root.runIptables("-A at-fw-apn -m owner --uid-owner " + allUids + " -j RETURN", ip6) != null;
                result &= lib3c_root.runIptables("-A at-fw-apn -j at-fw-reject", ip6) != null;
            }
            else
            {
                result &= lib3c_root.runIptables("-A at-fw-apn -j RETURN", ip6) != null;
            }
        }
        
        // Even when every call succeeded, at-fw is listed again; fewer than two output lines
        // counts as a failure, which also sends apply to the script path.
        if (result)
        {
            ArrayList<String> output = lib3c_root.runIptables("-L at-fw", ip6);
            if (output == null || output.size() < 2)
            {
                Log.e("3c.sf", "Applied firewall rules direct v" + (ip6 ? "6" : "4") + " failed");
                return false;
            }
        }
        
        return result;
    }
}
