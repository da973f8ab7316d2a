/*
 * File entry that carries only a name and reports itself as a plain file with size and time zero.
 */
package app.core;

public class FileEntry implements FileEntryInfo {
    public String name;

    public FileEntry(String name) {
        this.name = name;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public long getSize() {
        return 0L;
    }

    @Override
    public long getTime() {
        return 0L;
    }

    @Override
    public final String getName() {
        return this.name;
    }
}
