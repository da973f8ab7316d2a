/*
 * Abstract base whose constructor sets tcpPath to ScriptInstaller's init directory followed by
 * "99_at_tcp"; it also holds a shared static lock.
 */
package app.core;

import android.content.Context;

public abstract class AbstractTcpPath {
    public static final Object lock = new Object();
    public final String tcpPath;

    public AbstractTcpPath(Context context) {
        if (context!=null) context.getApplicationContext();
        tcpPath = ScriptInstaller.getInitDirectory() + "99_at_tcp";
    }


}
