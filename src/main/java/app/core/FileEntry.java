package app.core;

/**
 * Entry that only carries a name; it always reports a plain file with zero size and zero time.
 */
public final class FileEntry implements FileEntryInfo {
    public final String name;

    public FileEntry(String name) {
        this.name = name;
    }

    @Override
    public final boolean isDirectory() {
        return false;
    }

    @Override
    public final long getSize() {
        return 0L;
    }

    @Override
    public final long getTime() {
        return 0L;
    }

    @Override
    public final String getName() {
        return this.name;
    }
}
