package app.core;

/**
 * Receives the backups found for a package (NetworkTask type 5).
 */
public interface BackupsFoundCallback {
    void onResult(FileHandle[] results);
}
