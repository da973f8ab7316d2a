package app.core;

/**
 * One socket from /proc/net: local and remote ends, TCP state, protocol (0 tcp, 1 udp, 2 tcp6,
 * 3 udp6) and owner uid.
 */
public final class Connection2 {
    public static final class Endpoint {
        // host name once resolved
        public String first;
        // numeric address
        public String second;
        // port
        public int type;
    }

    public final Endpoint local = new Endpoint();
    public final Endpoint remote = new Endpoint();
    public int state;
    public int protocol;
    public int uid;
}
