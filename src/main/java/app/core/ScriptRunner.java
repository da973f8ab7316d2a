package app.core;

import android.content.Context;

/**
 * Boot script of the TCP congestion tab: the init.d script (tcpPath) that sets the congestion
 * control algorithm at boot.
 */
public final class ScriptRunner extends AbstractTcpPath {
    public ScriptRunner(Context context) {
        super(context);
    }

    // script content setting the given algorithm, or null without one
    public String exec(String congestion) {
        if (congestion == null) {
            return null;
        }
        return "#!/system/bin/sh\necho " + congestion + " > " + KeyValueLookup.pathOf("net.ipv4.tcp_congestion_control") + "\n";
    }
}
