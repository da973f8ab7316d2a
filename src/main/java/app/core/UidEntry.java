package app.core;

/**
 * One installed package, known by its uid (packages sharing a uid give several entries).
 */
public final class UidEntry {
    public int uid;
}
