package app.core;

/**
 * The single entry of a gzip file: the file it holds, named after the archive without ".gz".
 */
public class GzipFileEntry extends FileEntry {
    public long size;
    public long time;

    public GzipFileEntry(String name) {
        super(name);
    }

    @Override
    public boolean isDirectory() {
        return name != null && name.endsWith("/");
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public long getTime() {
        return time;
    }
}
