package app.core;

/**
 * One MAC address of the Wi-Fi configuration: the factory address (no label) or the address used
 * for a saved network, randomized or not.
 */
public final class WifiEntry {
    public final String label;
    public final String mac;
    public final boolean randomized;

    public WifiEntry(String label, String mac, boolean randomized) {
        this.label = label;
        this.mac = mac;
        this.randomized = randomized;
    }
}
