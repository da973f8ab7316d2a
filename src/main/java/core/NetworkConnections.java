package core;

import java.net.InetAddress;
import java.util.ArrayList;

import app.core.Connection2;
import lib3c.lib3c_root;

/**
 * Lists the sockets of the device from the /proc/net tables (tcp, udp, tcp6, udp6).
 */
public class NetworkConnections {
    public static String procDir = "/proc/net";
    public static final String[] TABLES = {"tcp", "udp", "tcp6", "udp6"};

    public ArrayList<Connection2> getConnections() {
        ArrayList<Connection2> list = new ArrayList<>();
        for (int protocol = 0; protocol < TABLES.length; protocol++) {
            ArrayList<String> lines = lib3c_root.readLines(procDir + "/" + TABLES[protocol], lib3c_root.rootAvailable);
            if (lines == null) {
                continue;
            }
            for (String line : lines) {
                Connection2 c = parse(line.trim(), protocol);
                if (c != null) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    // "sl local_address rem_address st tx_queue:rx_queue tr:tm->when retrnsmt uid ..."
    public static Connection2 parse(String line, int protocol) {
        String[] fields = line.split("\\s+");
        if (fields.length < 8 || !fields[0].endsWith(":")) {
            return null;
        }
        try {
            Connection2 c = new Connection2();
            c.protocol = protocol;
            parseEndpoint(fields[1], c.local);
            parseEndpoint(fields[2], c.remote);
            c.state = Integer.parseInt(fields[3], 16);
            c.uid = Integer.parseInt(fields[7]);
            return c;
        } catch (Exception e) {
            return null;
        }
    }

    // Hex address in 32-bit little-endian words, then ':' and the hex port.
    public static void parseEndpoint(String field, Connection2.Endpoint endpoint) throws Exception {
        int colon = field.indexOf(':');
        String hex = field.substring(0, colon);
        byte[] address = new byte[hex.length() / 2];
        for (int word = 0; word < address.length / 4; word++) {
            for (int b = 0; b < 4; b++) {
                int pos = word * 8 + (3 - b) * 2;
                address[word * 4 + b] = (byte) Integer.parseInt(hex.substring(pos, pos + 2), 16);
            }
        }
        endpoint.second = InetAddress.getByAddress(address).getHostAddress();
        endpoint.type = Integer.parseInt(field.substring(colon + 1), 16);
    }
}
