/*
 * Builds an SNIHostName; its constructor throws on null or invalid hostnames.
 */
package app.core;

import javax.net.ssl.SNIHostName;

public abstract class SniHostNames {

    public static SNIHostName createSniHostName(String serverNames) {
        return new SNIHostName(serverNames);
    }
}
