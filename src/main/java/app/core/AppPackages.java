package app.core;

/**
 * Packages of the companion apps whose screens the app opens by class name: the toolbox and its
 * all-in-one edition, which also carry the file explorer, and the stand-alone explorer.
 */
public final class AppPackages {
    public static final String toolbox = "ccc71.at";
    public static final String allInOne = "ccc71.at.free";
    public static final String explorer = "ccc71.explorer";
    public static final String explorerAlt = toolbox;
}
