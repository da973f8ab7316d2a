/*
 * A background thread that applies DNS and VPN-tethering network settings through root shell
 * commands, then stops the owning connection service. runThread loads preferences and builds a
 * shell batch of DNS redirect rules and setprop lines, choosing mobile addresses when mode is 0
 * and Wi-Fi addresses otherwise, then runs it in one call. If VPN tethering is on, it then sets up
 * forwarding, NAT and a routing table per tethered interface. Every exit path calls stopSelf on
 * the service, whether setup fails, an exception occurs later or the work completes.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import lib3c.app.network.services.at_connection_service;
import lib3c.lib3c_root;

public final class ConnectionTask extends BackgroundThread {
    public final at_connection_service connectionService;
    public final Context context;
    public final int mode;

    /**
     * Starts the thread as the last step, after the fields are assigned, so creating the task is
     * enough to run it and runThread always sees the service, context and mode.
     */
    public ConnectionTask(at_connection_service service, Context context, int mode) {
        super(10, null);
        this.connectionService = service;
        this.context = context;
        this.mode = mode;
        start();
    }

    @Override
    public void runThread() {
        Context context = this.context;
        DnsPreferences dns;
        ConfigState vpnTether;
        StringBuilder sb;
        boolean enabled;
        // A failure while loading preferences or reading settings ends the task before any shell
        // command runs, so network state is left untouched.
        try {
            AppHelper.initPreferences(context);
            dns = CommonUtils.getDnsSettings();
            vpnTether = CommonUtils.getVpnTether();
            sb = new StringBuilder();
            new Firewall(context);
            enabled = dns.enabled;
        } catch (Exception unused) {
            this.connectionService.stopSelf();
            return;
        }
        int mode = this.mode;
        try {
            // With DNS override on, the primary address for the current mode is built first so the
            // existing net.dns1 can be saved before it is replaced.
            if (enabled) {
                StringBuilder primaryBuilder = new StringBuilder();
                if (mode == 0) {
                    DnsPreferences.appendAddress(primaryBuilder, dns.mobileDns);
                } else {
                    DnsPreferences.appendAddress(primaryBuilder, dns.wifiDns);
                }
                String primary = primaryBuilder.toString();
                ArrayList<String> currentDns = lib3c_root.C("getprop net.dns1\n", true);
                // Saves the current net.dns1 as net.dns1.old only when getprop returns exactly one
                // line that differs from the new primary, so running again does not overwrite the
                // saved value with the override itself.
                if (currentDns.size() == 1 && !currentDns.get(0).equals(primary)) {
                    lib3c_root.C("setprop net.dns1.old " + currentDns.get(0), true);
                }
                if (mode == 0) {
                    sb.append(Firewall.getDnsRedirectRules(primary));
                } else {
                    sb.append(Firewall.getDnsRedirectRules(primary));
                }
            } else {
                // With override off, redirect rules are requested with no address, and net.dns1 is
                // restored from the saved property when exactly one line comes back.
                sb.append(Firewall.getDnsRedirectRules(null));
                ArrayList<String> oldDns = lib3c_root.C("getprop net.dns1.old\n", true);
                if (oldDns.size() == 1) {
                    lib3c_root.C("setprop net.dns1 " + oldDns.get(0), true);
                }
            }
            // Adds setprop lines for net.dns1 and net.dns2 from the primary and alternate
            // addresses of the chosen network; they run in the same batch as the redirect rules.
            if (dns.enabled) {
                if (mode == 0) {
                    sb.append("setprop net.dns1 ");
                    StringBuilder sb4 = new StringBuilder();
                    DnsPreferences.appendAddress(sb4, dns.mobileDns);
                    sb.append(sb4.toString());
                    sb.append("\n");
                    sb.append("setprop net.dns2 ");
                    StringBuilder sb5 = new StringBuilder();
                    DnsPreferences.appendAddress(sb5, dns.mobileDnsAlt);
                    sb.append(sb5.toString());
                    sb.append("\n");
                } else {
                    sb.append("setprop net.dns1 ");
                    StringBuilder sb6 = new StringBuilder();
                    DnsPreferences.appendAddress(sb6, dns.wifiDns);
                    sb.append(sb6.toString());
                    sb.append("\n");
                    sb.append("setprop net.dns2 ");
                    StringBuilder sb7 = new StringBuilder();
                    DnsPreferences.appendAddress(sb7, dns.wifiDnsAlt);
                    sb.append(sb7.toString());
                    sb.append("\n");
                }
            }
            // The whole batch goes to the root shell in a single call and is skipped when nothing
            // was appended.
            if (sb.length() != 0) {
                lib3c_root.C(sb.toString(), true);
            }
            // First checks whether the configured tether interface shows an IPv4 or IPv6 address
            // in its ifconfig output.
            if (vpnTether.enabled) {
                ArrayList<String> interfaceInfo = lib3c_root.C("ifconfig " + vpnTether.interfaceName, true);
                boolean hasAddress = false;
                if (interfaceInfo != null) {
                    Iterator<String> it = interfaceInfo.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        String line = it.next();
                        if (line.indexOf("inet addr:") != -1 || line.indexOf("inet6 addr:") != -1) {
                            hasAddress = true;
                            break;
                        }
                    }
                }
                boolean configure = hasAddress;
                if (!hasAddress) {
                    // Look for a tun interface (tun0..tun10) that has an address
                    String tunAddress = null;
                    // tunIndex starts at -1 so the first probe is tun0; a found name is written
                    // back into vpnTether so the routes below use it.
                    int tunIndex = -1;
                    while (tunAddress == null && tunIndex < 10) {
                        tunIndex++;
                        tunAddress = CommonUtils.getInterfaceAddress("tun" + tunIndex);
                    }
                    if (tunAddress != null) {
                        vpnTether.interfaceName = "tun" + tunIndex;
                        configure = true;
                    }
                }
                if (configure) {
                    // Each tethered interface gets its own routing table numbered from 61,
                    // advancing only when an interface yields an address; for example
                    // "rndis0,,wlan0" with addresses on both uses 61 and 62, and the empty entry
                    // is skipped.
                    int table = 61;
                    for (String iface : vpnTether.enabledInterfaces.split(",")) {
                        if (iface != null && iface.length() != 0) {
                            ArrayList<String> ifaceInfo = lib3c_root.C("ifconfig " + iface, true);
                            String address = null;
                            if (ifaceInfo != null) {
                                Iterator<String> it2 = ifaceInfo.iterator();
                                while (it2.hasNext()) {
                                    String line = it2.next();
                                    // Only the first "inet addr:" line is used; the address is the
                                    // token after it up to the next space, and if no space
                                    // follows, address stays null and the interface is skipped.
                                    int start = line.indexOf("inet addr:");
                                    if (start != -1) {
                                        String rest = line.substring(start + 10).trim();
                                        int end = rest.indexOf(32);
                                        if (end != -1) {
                                            address = rest.substring(0, end);
                                        }
                                        break;
                                    }
                                }
                            }
                            if (address != null) {
                                int lastIndexOf = address.lastIndexOf(46);
                                if (lastIndexOf != -1) {
                                    address = address.substring(0, lastIndexOf + 1) + "0";
                                }
                                // These flush FORWARD and POSTROUTING, then insert accept-all
                                // forwarding and masquerading; they repeat for each interface with
                                // an address, so each pass clears the chains before adding the
                                // same two rules.
                                lib3c_root.q("-t filter -F FORWARD", false);
                                lib3c_root.q("-t nat -F POSTROUTING", false);
                                lib3c_root.q("-t filter -I FORWARD -j ACCEPT", false);
                                lib3c_root.q("-t nat -I POSTROUTING -j MASQUERADE", false);
                                // A policy rule sends traffic from the /24 to this interface's
                                // table, whose default route leaves through the VPN interface
                                // while the subnet and broadcast routes stay on rndis0.
                                lib3c_root.C("ip rule add from " + address + "/24 lookup " + table, true);
                                lib3c_root.C("ip route add default dev " + vpnTether.interfaceName + " scope link table " + table, true);
                                lib3c_root.C("ip route add " + address + "/24 dev rndis0 scope link table " + table, true);
                                lib3c_root.C("ip route add broadcast 255.255.255.255 dev rndis0 scope link table " + table, true);
                                table++;
                            }
                        }
                    }
                }
            }
            this.connectionService.stopSelf();
        } catch (Exception e) {
            // Any failure after setup is logged, and the service is still stopped.
            Log.e("3c.services", "Failed to apply connection rules", e);
            this.connectionService.stopSelf();
        }
    }
}
