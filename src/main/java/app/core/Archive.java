package app.core;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * An archive the file browser can list and read (zip, tar, gzip). The archives write either these
 * names or those of StorageVolume2; each set is led to the other.
 */
public interface Archive extends StorageVolume2 {
    default FileEntry getEntry(String path) {
        return (FileEntry) findEntry(path);
    }

    default ArrayList getEntries() {
        return listEntries();
    }

    default void readEntries() {
        refresh();
    }

    default InputStream openStream(FileEntry entry) {
        return openStream((FileEntryInfo) entry);
    }

    @Override
    default FileEntryInfo findEntry(String path) {
        return getEntry(path);
    }

    @Override
    default ArrayList listEntries() {
        return getEntries();
    }

    @Override
    default void refresh() {
        readEntries();
    }

    @Override
    default InputStream openStream(FileEntryInfo entry) {
        return openStream((FileEntry) entry);
    }
}
