package app.core;

/**
 * One pack of the download list: where to download it, its package, the version the list asks
 * for and the installed version (0 when not installed).
 */
public final class PackStatus {
    public int requiredVersion;
    public int installedVersion;
    public String url;
    public String packageName;
}
