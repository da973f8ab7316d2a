package app.core;

/**
 * Row event listener of the Wi-Fi priority list: the loading task that owns the networks and the
 * context used to change them.
 */
public final class MergedCallback {
    public final int kind;
    public final Object host;
    public final Object context;

    public MergedCallback(int kind, Object host, Object context) {
        this.kind = kind;
        this.host = host;
        this.context = context;
    }
}
