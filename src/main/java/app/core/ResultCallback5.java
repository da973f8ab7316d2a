package app.core;

/**
 * Receives the backups found for a package (NetworkTask type 5).
 */
public interface ResultCallback5 {
    void onResult(FileHandle[] results);
}
