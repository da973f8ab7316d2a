package app.core;

/**
 * Packages of the companion apps that the app-actions dialog opens by class name: each app is
 * named after the package of its screens, the task manager and this network app by their own.
 */
public final class PackageNames {
    public static final String LOG_READER = "lib3c.app.log_reader";
    public static final String TASK_MANAGER = "ccc71.tm";
    public static final String SQLITE = "lib3c.app.sqlite";
    public static final String USAGE = "lib3c.app.usage_manager";
    public static final String NETWORK = LogTags.TAG_NETWORK;
}
