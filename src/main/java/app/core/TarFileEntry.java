package app.core;

/**
 * Entry of a TAR archive: its header, or only a name for a folder that has no header.
 */
public class TarFileEntry extends FileEntry {
    public TarHeader header;

    public TarFileEntry() {
        super(null);
    }

    public TarFileEntry(String name) {
        super(name);
    }

    @Override
    public boolean isDirectory() {
        if (header != null)
            return header.isDirectory();
        return name != null && name.endsWith("/");
    }

    @Override
    public long getSize() {
        return header != null ? header.getSize() : 0L;
    }

    @Override
    public long getTime() {
        return header != null ? header.modTime * 1000L : 0L;
    }
}
