package app.core;

/**
 * DNS servers set per network type (mobile, Wi-Fi: primary and alternate, as four octets each)
 * and whether they are applied. Stored in pref "dns" as toString() gives it.
 */
public final class DnsPreferences {
    public boolean enabled;
    public int[] mobileDns = new int[4];
    public int[] mobileDnsAlt = new int[4];
    public int[] wifiDns = new int[4];
    public int[] wifiDnsAlt = new int[4];

    public DnsPreferences() {
    }

    // "enabled|mobile|mobileAlt|wifi|wifiAlt" as written by toString(); anything unreadable
    // leaves the defaults.
    public DnsPreferences(String stored) {
        if (stored == null) {
            return;
        }
        String[] parts = stored.split("\\|");
        if (parts.length < 5) {
            return;
        }
        this.enabled = Boolean.parseBoolean(parts[0]);
        this.mobileDns = parse(parts[1]);
        this.mobileDnsAlt = parse(parts[2]);
        this.wifiDns = parse(parts[3]);
        this.wifiDnsAlt = parse(parts[4]);
    }

    public static int sum(int[] address) {
        int total = 0;
        for (int octet : address) {
            total += octet;
        }
        return total;
    }

    public static int[] parse(String address) {
        int[] octets = new int[4];
        String[] parts = address.trim().split("\\.");
        for (int i = 0; i < 4 && i < parts.length; i++) {
            try {
                octets[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException ignored) {
            }
        }
        return octets;
    }

    public static void appendAddress(StringBuilder sb, int[] address) {
        for (int i = 0; i < address.length; i++) {
            if (i != 0) {
                sb.append('.');
            }
            sb.append(address[i]);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(enabled);
        for (int[] address : new int[][]{mobileDns, mobileDnsAlt, wifiDns, wifiDnsAlt}) {
            sb.append('|');
            appendAddress(sb, address);
        }
        return sb.toString();
    }
}
