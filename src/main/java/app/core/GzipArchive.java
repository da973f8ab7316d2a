package app.core;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

/**
 * A gzip file seen as an archive with one entry: the file it holds.
 */
public final class GzipArchive implements Archive {
    public final String path;
    public final ArrayList<FileEntryInfo> entries = new ArrayList<>();

    public GzipArchive(String path) {
        this.path = path;
    }

    @Override
    public FileEntryInfo findEntry(String name) {
        for (FileEntryInfo entry : entries) {
            if (entry.getName().equals(name))
                return entry;
        }
        return null;
    }

    @Override
    public ArrayList listEntries() {
        return entries;
    }

    @Override
    public void refresh() {
        if (!entries.isEmpty())
            return;
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0)
            name = name.substring(0, dot);
        GzipFileEntry entry = new GzipFileEntry(name);
        entry.time = file.lastModified();
        // the last four bytes hold the uncompressed size (modulo 2^32)
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            if (raf.length() >= 4) {
                raf.seek(raf.length() - 4);
                byte[] b = new byte[4];
                raf.readFully(b);
                entry.size = (b[0] & 0xffL) | (b[1] & 0xffL) << 8 | (b[2] & 0xffL) << 16 | (b[3] & 0xffL) << 24;
            }
        } catch (IOException e) {
            Log.w("3c.files", "Cannot read gzip size of " + path, e);
        }
        entries.add(entry);
    }

    @Override
    public InputStream openStream(FileEntryInfo entry) {
        try {
            InputStream in = AppHelper.openFileSource(path).openInputStream();
            if (in != null)
                return new GZIPInputStream(in);
        } catch (IOException e) {
            Log.e("3c.files", "Failed to open gzip file " + path, e);
        }
        return null;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public boolean isValid() {
        return AppHelper.openFileSource(path).exists();
    }

    @Override
    public void close() {
    }
}
