package app.core;

import java.net.InetAddress;

/**
 * Resolves the host names of connection ends.
 */
public final class NetConnectionParser {
    public static void resolveHostname(Connection2.Endpoint endpoint) {
        if (endpoint.first != null || endpoint.second == null) {
            return;
        }
        try {
            String name = InetAddress.getByName(endpoint.second).getCanonicalHostName();
            if (!name.equals(endpoint.second)) {
                endpoint.first = name;
            }
        } catch (Exception ignored) {
        }
    }
}
