package app.core;

/**
 * VPN tether settings: whether the VPN is routed over tethered interfaces, the VPN interface and
 * the comma-separated tether interfaces it is routed over. Stored in pref "vpn_tether" as
 * toString() gives it.
 */
public final class ConfigState {
    public boolean enabled;
    public String interfaceName = "tun0";
    public String enabledInterfaces = "";

    public ConfigState() {
    }

    // "enabled|interfaceName|enabledInterfaces" as written by toString()
    public ConfigState(String stored) {
        if (stored == null) {
            return;
        }
        String[] parts = stored.split("\\|", -1);
        if (parts.length < 3) {
            return;
        }
        this.enabled = Boolean.parseBoolean(parts[0]);
        this.interfaceName = parts[1];
        this.enabledInterfaces = parts[2];
    }

    @Override
    public String toString() {
        return enabled + "|" + interfaceName + "|" + enabledInterfaces;
    }
}
