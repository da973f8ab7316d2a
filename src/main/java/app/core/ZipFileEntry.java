package app.core;

import java.util.zip.ZipEntry;

/**
 * Entry of a ZIP archive, over the java.util.zip entry it was read from.
 */
public class ZipFileEntry extends FileEntry {
    public final ZipEntry zipEntry;

    public ZipFileEntry(ZipEntry entry) {
        super(entry.getName());
        this.zipEntry = entry;
    }

    public ZipFileEntry(String name) {
        this(new ZipEntry(name));
    }

    @Override
    public boolean isDirectory() {
        return zipEntry.isDirectory();
    }

    @Override
    public long getSize() {
        return zipEntry.getSize();
    }

    @Override
    public long getTime() {
        return zipEntry.getTime();
    }
}
