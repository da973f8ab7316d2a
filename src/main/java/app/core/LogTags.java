package app.core;

/**
 * Names shared across the app: the companion toolbox package whose screens (app manager, task
 * recorder, services) the app opens by class name.
 */
public final class LogTags {
    public static final String packageName = "ccc71.at";
    public static final String appManagerPackage = packageName;
    // the battery stats app that some widget data items need
    public static final String BATTERY_STATS_PACKAGE = "ccc71.bs";
    // Apps whose notification icon packs the packs screens list: each app sees only its own kind
    public static final String TAG_ALL = packageName;
    public static final String TAG_BATTERY = "ccc71.bmw";
    public static final String TAG_CPU = "ccc71.cpu";
    public static final String TAG_MEMORY = "ccc71.memory";
    public static final String TAG_STORAGE = "ccc71.storage";
    public static final String TAG_NETWORK = "ccc71.nm";
    // log tag of the in-app screens
    public static final String tag = "3c.ui.inapps";
}
