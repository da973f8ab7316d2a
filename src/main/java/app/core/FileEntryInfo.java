package app.core;

/**
 * One entry of an archive as the file browser lists it.
 */
public interface FileEntryInfo {
    boolean isDirectory();

    long getSize();

    long getTime();

    String getName();
}
