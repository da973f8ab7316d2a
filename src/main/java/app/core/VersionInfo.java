package app.core;

/**
 * One row of the versions screen: a version header (header set, title = the version) or the text
 * of that version's changes.
 */
public final class VersionInfo {
    public final int kind;
    public boolean header;
    public String title;
    public String text;

    public VersionInfo(int kind) {
        this.kind = kind;
    }
}
