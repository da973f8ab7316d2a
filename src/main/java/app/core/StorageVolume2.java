/*
 * Describes a storage volume that can list, look up and open file entries, refresh and close.
 */
package app.core;

import java.io.InputStream;
import java.util.ArrayList;

public interface StorageVolume2 {
    FileEntryInfo findEntry(String path);
    ArrayList listEntries();
    void refresh();
    void close();
    InputStream openStream(FileEntryInfo entry);

    String getPath();

    boolean isValid();
}
