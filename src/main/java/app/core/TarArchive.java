/*
 * Reads a tar file, plain or gzip-compressed, through one forward-only TarInputStream shared by
 * all operations. The constructor opens that stream. readEntries then scans every header once,
 * building the entry list together with each entry's starting position. openStream moves the same
 * stream to a requested entry, reopening the file when the entry lies behind the current position.
 * getEntry and getEntries see only what readEntries has stored, so it must run first. Because one
 * stream serves every entry, opening an entry moves the stream away from any stream handed out
 * earlier.
 */
package app.core;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Tar archive file container class, also reading gzip-compressed tar files.
 */
public final class TarArchive implements Archive, Comparable {
    public final String path;
    public TarInputStream reader;
    public final ArrayList entries = new ArrayList();
    public boolean gzipped = false;
    public final ArrayList entryPositions = new ArrayList();

    /**
     * Create a TarArchive from a filepath.
     * @param path The path of the existing tar file to read from
     */
    public TarArchive(String path) {
        super();

        this.path = path;
        path.endsWith(".gz");
        // gzip is tried first, plain tar is the fallback
        this.gzipped = true;
        InputStream source = null;
        try {
            source = AppHelper.openFileSource(path).openInputStream();
            // GZIPInputStream reads its header in the constructor, so a non-gzip file throws here;
            // the source is then closed and the file reopened uncompressed.
            reader = new TarInputStream(new GZIPInputStream(source));
        }
        catch (Exception e) {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException ignored) {
                    // Nothing
                }
            }
            // If the plain open also fails, reader stays null and isValid reports false.
            try {
                this.gzipped = false;
                reader = new TarInputStream(AppHelper.openFileSource(this.path).openInputStream());
            } catch (Exception e2) {
                Log.e("3c.files", "Failed to read TAR file from " + path, e2);
                if (reader != null) {
                    try {
                        reader.closeArchive();
                    } catch (IOException ignored) {
                        // Nothing
                    }
                }
                return;
            }
        } 
    }

    @Override
    public FileEntry getEntry(String entry) {
        // Exact, case-sensitive match by linear scan, so a directory stored as 'a/' is not found
        // as 'a'.
        ArrayList entries = this.entries;
        int size = entries.size();
        
        for (int i = 0; i < size; ++i) {
            if (((FileEntry) entries.get(i)).getName().equals(entry)) {
                return (FileEntry) entries.get(i);
            }
        }

        return null;
    }

    @Override
    public ArrayList getEntries() {
        return this.entries;
    }

    /**
     * Read all entries in the archive.
     */
    @Override
    public void readEntries() {
        if (reader != null) {
            // An empty list triggers parsing, so once entries exist, further calls do nothing.
            if (entries.size() == 0) {
                // dirsFound holds every directory name seen, whether listed or implied by a path.
                // dirs holds only implied ones still lacking their own header; these are appended
                // as synthetic entries at the end.
                ArrayList dirs = new ArrayList();
                ArrayList dirsFound = new ArrayList();

                try {
                    TarHeader entry;
                    TarFileEntry lastEntry = null;
                    String name = null;
                    long position = 0;
                    
                    while ((entry = reader.getNextEntry()) != null) {
                        if (entry.getName().equals(".") || entry.getName().equals("./")) {
                            continue;
                        }
                        
                        // A header whose name matches the one just before replaces it, along with
                        // its recorded position, so only the later copy is kept.
                        if (name != null && name.equals(entry.getName())) {
                            entries.remove(lastEntry);
                            entryPositions.remove(entryPositions.size() - 1);
                        }
                        
                        if (entry.isDirectory()) {
                            String string1 = entry.getName();
                            if (!string1.endsWith("/")) {
                                string1 = string1 + "/";
                            }

                            // A listed directory that an earlier path already implied is removed
                            // from dirs so it is not added twice.
                            if (!dirsFound.contains(string1)) {
                                Log.d("3c.files", "Found existing directory " + string1);
                                dirsFound.add(string1);
                            } else {
                                Log.d("3c.files", "Removing missing directory " + string1);
                                dirs.remove(string1);
                            }
                        }

                        String entryName = entry.getName();

                        String dirName;
                        // Each '/' from the right yields a parent prefix, so 'a/b/c.txt' gives
                        // 'a/b/' and then 'a/'. The decrement moves the search left of the slash
                        // just handled, which lets the loop end.
                        for (int slash = entryName.lastIndexOf(47); slash != -1; slash = entryName.lastIndexOf(47, slash)) {
                            dirName = entryName.substring(0, slash + 1);
                            if (!dirs.contains(dirName) && !dirsFound.contains(dirName)) {
                                Log.d("3c.files", "Found missing directory " + dirName);
                                dirsFound.add(dirName);
                                dirs.add(dirName);
                            }

                            --slash;
                        }
                        lastEntry = new TarFileEntry();
                        lastEntry.header = entry;
                        lastEntry.name = entry.getName();
                        entries.add(lastEntry);
                        name = entry.getName();
                        // The position recorded is where this header began, meaning the reader
                        // position after the previous entry was skipped, starting from 0.
                        // entryPositions stays index-aligned with entries.
                        entryPositions.add(position);
                        try {
                            reader.skipEntry();
                        } catch (IOException skipError) {
                            throw skipError;
                        }
                        position = reader.position;
                    }

                    int dirCount = dirs.size();

                    // Synthetic directories have no header and receive the end-of-archive
                    // position.
                    for (int i = 0; i < dirCount; ++i) {
                        String dirName = (String) dirs.get(i);
                        this.entries.add(new TarFileEntry(dirName));
                        this.entryPositions.add(position);
                    }
                } catch (IOException e) {
                    // After a parse error, the entries read so far remain, but no synthetic
                    // directories are appended.
                    Log.e("3c.files", "Failed to parse tar file", e);
                }
            }
        }
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public boolean isValid() {
        return this.reader != null;
    }

    @Override
    public void close() {
        // Closing sets reader to null, after which isValid returns false.
        if (reader != null) {
            try {
                reader.closeArchive();
            } catch (IOException ignored) {
            }
            reader = null;
        }

    }

    @Override
    public int compareTo(Object o) {
        TarArchive other = (TarArchive) o;
        // Ordering, equality and hash code all depend only on the path.
        return other == null ? 1 : this.path.compareTo(other.path);
    }

    @Override
    public InputStream openStream(FileEntry entry) {
        String path = this.path;
        ArrayList entries = this.entries;
        ArrayList positions = this.entryPositions;

        try {
            int size;
            if (entry != null) {
                size = entries.size();
                if (positions.size() == size) {
                    for (int i = 0; i < size; ++i) {
                        // The entry is located with equals. The current entry is skipped first so
                        // that the reader's position sits on a header boundary for the comparison
                        // below.
                        if (((FileEntry) entries.get(i)).equals(entry)) {
                            try {
                                reader.skipEntry();
                            } catch (IOException ignored) {
                            }
                            // The stream only moves forward, so an entry that starts before the
                            // current position requires reopening the file. It is decompressed
                            // again if it was gzip, then advanced to the recorded start.
                            if (reader.position > (Long) positions.get(i)) {

                                try {
                                    this.reader.closeArchive();
                                } catch (IOException ignored) {
                                }

                                if (this.gzipped) {
                                    this.reader = new TarInputStream(new GZIPInputStream(new FileInputStream(path)));
                                } else {
                                    this.reader = new TarInputStream(new FileInputStream(path));
                                }

                                this.reader.skipTo((Long) positions.get(i));
                            }
                            break;
                        }
                    }
                } else {
                    // Without aligned positions, the search simply continues forward from wherever
                    // the reader is.
                    Log.e("3c.files", "Cannot check TAR entry position for " + entry.getName() + " because " + positions.size() + " != " + size);
                }

                TarHeader header;
                // Headers are read until one matches the entry's header name and size, and the
                // shared reader is returned at that point. The entry must be a TarFileEntry, or
                // the cast throws.
                while((header = reader.getNextEntry()) != null) {
                    if (((HeaderName) header.key).value.toString().equals(((HeaderName) ((TarFileEntry) entry).header.key).value.toString()) && header.getSize() == entry.getSize()) {
                        return this.reader;
                    }
                }
            } else {
                // A null entry gets the reader at its current position, without any search.
                Log.w("3c.files", "No input stream for NULL tar entry " + path);
                return this.reader;
            }
        } catch (IOException e) {
            Log.e("3c.files", "Failed to get input stream for tar entry " + entry.getName(), e);
        }

        Log.w("3c.files", "Could not find entry " + entry.getName() + " in " + path);
        // An entry not found before the end of the archive yields null.
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TarArchive) {
            TarArchive other = (TarArchive) obj;
            return other != null && path.compareTo(other.path) == 0;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public void finalize() throws Throwable {
        // Finalization closes the reader if close was never called.
        close();
        super.finalize();
    }
}
