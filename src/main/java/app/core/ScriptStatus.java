package app.core;

/**
 * Result of the one-time check for an init.d scripts directory (BackgroundTask3 mode 5).
 */
public final class ScriptStatus {
    public static volatile boolean finished;
    public static volatile boolean scriptExists;
}
