/*
 * Represents a file or directory inside a tar, gzip or zip archive as a FileNode, so it can be
 * browsed like an ordinary file. A path string is split into the archive's own path and an entry
 * path. The archive is obtained from ArchiveRegistry, and the entry is found by its exact name.
 * Children come from filtering the archive's full entry list by name prefix. Length and URI are
 * computed once and cached in inherited fields. No output stream is offered, and canRead and
 * canWrite both return false.
 */
package app.core;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * File class that can browse a file and inside archives such as APK, ZIP and TAR files too
 */
public final class ArchiveFile extends FileNode {
    /**
     * The archive referenced
     */
    public final Archive archive;
    /**
     * The name of the entry within the archive for this file, including path
     */
    public final String entryPath;
    /**
     * The archive entry, if any
     */
    public FileEntry entry;

    /**
     * Converts a string URI into an archive entry file using an Archive
     *
     * @param uri The archive URI
     */
    public ArchiveFile(String uri) {
        // The entry path defaults to empty, which stands for the archive root.
        String entry = "";
        String filename = null;
        boolean compressed;
        // With a colon present, the string is first tested against 11 scheme prefixes from
        // FileFactory. On a match, the colon that separates archive path from entry path is
        // searched only after an '@' host marker if there is one, or else after the '://'
        // separator.
        int end = uri.indexOf(":");
        if (end != -1) {
            compressed = false;
            String[] schemes = FileFactory.schemes;
            int count = 11;

            for (int i = 0; i < count; ++i) {
                String prefix = schemes[i];
                if (uri.startsWith(prefix + "://")) {
                    // check for host separation
                    int host = uri.indexOf("@", prefix.length() + 3);
                    if (host != -1) {
                        end = uri.indexOf(":", host);
                    } else end = uri.indexOf(":", prefix.length() + 3);
                    if (end != -1) {
                        entry = uri.substring(end + 1);
                        filename = uri.substring(0, end);
                    } else {
                        entry = "";
                        filename = uri;
                    }
                    compressed = true;
                    break;
                }
            }

            // No scheme matched, so the first colon splits the string: 'x.tar:dir/f' gives archive
            // 'x.tar' and entry 'dir/f'.
            if (!compressed) {
                filename = uri.substring(0, end);
                entry = uri.substring(end + 1);
            }
        } else {
            filename = uri;
        }

        // A known extension overrides any colon split. The archive path runs to the end of '.gz',
        // and the entry starts one character later to skip the separator, so '/s/a.gz/f' gives
        // archive '/s/a.gz' and entry 'f'. If the extension ends the string, the entry is the root
        // and the whole string names the archive.
        end = uri.indexOf(".gz");
        if (end != -1) {
            int split = end + 3;
            if (split >= uri.length()) {
                entry = "";
            } else {
                filename = uri.substring(0, split);
                entry = uri.substring(end + 4);
                uri = filename;
            }
        } else {
            // Same split for four-character extensions: in '/sdcard/a.zip/dir/f.txt' the '.zip'
            // starts at 9, giving archive '/sdcard/a.zip' and entry 'dir/f.txt'. Without a known
            // extension, the path from the colon split names the archive.
            end = uri.indexOf(".zip");
            if (end == -1 && (end = uri.indexOf(".apk")) == -1 && (end = uri.indexOf(".tar")) == -1) {
                uri = filename;
            } else {
                int split = end + 4;
                if (split >= uri.length()) {
                    entry = "";
                } else {
                    filename = uri.substring(0, split);
                    entry = uri.substring(end + 5);
                    uri = filename;
                }
            }
        }

        this.archive = (Archive) ArchiveRegistry.open(uri.startsWith("zip://") ? uri.substring(6) : uri);
        this.entryPath = entry;
        this.entry = this.archive.getEntry(this.entryPath);
        // Archives that list a '/' entry use it as their root, so an empty entry path still
        // resolves to an entry.
        if (this.entry == null && this.entryPath.length() == 0) {
            this.entry = this.archive.getEntry("/");
            entry = "";
        }
    }

    /**
     * Creates an archive entry file using an Archive and an entry
     *
     * @param archive The archive
     * @param entry The archive entry
     */
    public ArchiveFile(Archive archive, FileEntry entry) {
        // The passed archive supplies only its path; the archive stored here is the one the
        // registry returns for that path.
        this.archive = (Archive) ArchiveRegistry.open(archive.getPath());
        this.entry = entry;
        if (entry != null) {
            this.entryPath = entry.getName();
            // Type 2 marks directories and 3 other entries, matching what getType assigns. The
            // size is cached so that length needs no further lookup.
            this.type = entry.isDirectory() ? 2 : 3;
            this.cachedLength = entry.getSize();
            entry.getTime();
        } else {
            // A null entry means the archive root. The first entry is adopted when it is named
            // '/'; otherwise the entry path stays empty.
            ArrayList files = this.archive.getEntries();
            if (files.size() != 0 && ((FileEntry) files.get(0)).getName().equals("/")) {
                this.entry = (FileEntry) files.get(0);
                this.entryPath = "/";
            } else {
                this.entryPath = "";
            }
        }
    }

    @Override
    public boolean isSameFile(FileHandle other) {
        // Two handles count as the same file only when the other is a FileNode and equals accepts
        // it.
        return other instanceof FileNode && this.equals((FileNode) other);
    }

    @Override
    public FileHandle getParentFile() {
        if (this.archive == null) {
            return null;
        } else {
            // A non-root entry finds its parent inside the archive. File.getParent drops the last
            // segment and any trailing slash, so both 'a/b/c.txt' and 'a/b/c/' yield 'a/b'. That
            // name is then looked up both without and with a trailing '/'.
            if (this.entry != null && !this.entry.getName().equals("/")) {
                FileEntry parentEntry = null;
                String parentName = (new File(this.entry.getName())).getParent();
                if (parentName != null) {
                    parentEntry = this.archive.getEntry(parentName);
                    if (parentEntry == null) {
                        parentEntry = this.archive.getEntry(parentName + "/");
                    }
                }

                // If the archive lists no such directory, an entry of the same kind is synthesized
                // with a trailing slash so upward navigation still works. A top-level entry has no
                // parent name and gets a null entry, which the constructor turns into the archive
                // root.
                if (parentEntry == null && parentName != null && !parentName.equals("")) {
                    if (this.entry instanceof ZipFileEntry) {
                        parentEntry = new ZipFileEntry(parentName + "/");
                    } else if (this.entry instanceof TarFileEntry) {
                        parentEntry = new TarFileEntry(parentName + "/");
                    } else if (this.entry instanceof GzipFileEntry) {
                        parentEntry = new GzipFileEntry(parentName + "/");
                    }
                }

                return new ArchiveFile(this.archive, parentEntry);
            }

            // For the root or an unresolved entry, navigation leaves the entry level. A nonempty
            // entry path is cut at its last '/' and reopened as a path under the archive. An empty
            // one yields the directory holding the archive file, so '/sdcard/a.zip' gives
            // '/sdcard'.
            String archivePath = this.archive.getPath();
            String parentPath = this.entryPath;
            int endPath;
            if (parentPath != null && parentPath.length() != 0) {
                endPath = parentPath.lastIndexOf(47);
                if (endPath != -1) {
                    return AppHelper.openFileSource(new StringBuilder(archivePath).append('/').append(parentPath.substring(0, endPath)).toString());
                }
            } else {
                endPath = archivePath.lastIndexOf(47);
                if (endPath != -1) {
                    return AppHelper.openFileSource(archivePath.substring(0, endPath));
                }
            }

            // Used when neither path contains a '/'.
            return AppHelper.openFileSource(archivePath);
        }
    }

    @Override
    public boolean contains(FileHandle file) {
        // Containment is not tracked for archive entries, so the result is false for any handle.
        return false;
    }

    @Override
    public String buildUriString() {
        // The scheme is chosen from the archive class, with 'unknown' for any other class; the
        // result is also stored in cachedUri.
        if (this.archive != null) {
            this.cachedUri = (this.archive instanceof TarArchive ? "tar" : (this.archive instanceof GzipArchive ? "gzip" : (this.archive instanceof ZipArchive ? "zip" : "unknown"))) + "://" + this.archive.getPath() + "/" + this.entryPath;
            return this.cachedUri;
        } else {
            return null;
        }
    }

    @Override
    public String getDisplayPath() {
        // Same form as buildUriString, but shows only the archive file's name and is rebuilt on
        // each call.
        return this.archive != null ? (this.archive instanceof TarArchive ? "tar" : (this.archive instanceof GzipArchive ? "gzip" : (this.archive instanceof ZipArchive ? "zip" : "unknown"))) + "://" + new File(this.archive.getPath()).getName() + "/" + this.entryPath : null;
    }

    @Override
    public Archive getArchive() {
        return this.archive;
    }

    @Override
    public String getName() {
        Archive archive = this.archive;
        if (archive == null) {
            return null;
        } else {
            // The last segment of the entry path names the file, so 'dir/sub/' becomes 'dir/sub'
            // and then 'sub'. The root path gives an empty name, which is replaced by the archive
            // file's name.
            String name = this.entryPath;
            if (name.endsWith("/")) {
                name = name.substring(0, name.length() - 1);
            }

            int pos = name.lastIndexOf(47);
            if (pos != -1) {
                name = name.substring(pos + 1);
            }

            if (name.length() == 0 && archive.getPath() != null) {
                name = (new File(archive.getPath())).getName();
            }

            return name;
        }
    }

    @Override
    public void getType() {
        if (this.archive != null) {
            // An empty path or one ending in '/' is a directory without consulting the entry.
            // Otherwise the entry decides, and type is left unchanged when no entry was found.
            String path = this.entryPath;
            if (path.length() == 0 || path.endsWith("/")) {
                this.type = 2;
            } else {
                FileEntry entry = this.entry;
                if (entry != null) {
                    if (entry.isDirectory()) {
                        this.type = 2;
                    } else {
                        this.type = 3;
                    }
                }
            }
        }
    }

    @Override
    public String getPath() {
        // Built on the first call and reused afterwards; this uri field is separate from the
        // cachedUri set by buildUriString.
        if (this.uri == null) {
            this.uri = this.buildUriString();
        }

        return this.uri;
    }

    @Override
    public OutputStream getOutputStream() {
        return null;
    }

    @Override
    public boolean isValid() {
        // An entry path that did not resolve makes the file invalid, while the root path needs no
        // entry.
        return this.archive != null && this.archive.isValid() && (this.entryPath.length() == 0 || this.entry != null);
    }

    @Override
    public InputStream openInputStream() {
        // The stream comes straight from the archive; for a TarArchive it is that archive's single
        // shared reader.
        return this.archive != null ? this.archive.openStream(this.entry) : null;
    }

    @Override
    public boolean exists() {
        boolean found = false;
        // The archive file itself must exist, checked through a fresh handle on every call.
        if (this.archive != null && (AppHelper.openFileSource(this.archive.getPath())).exists()) {
            if (this.entry != null) {
                found = true;
            } else if (this.entryPath.length() == 0) {
                found = true;
            }
        }

        return found;
    }

    @Override
    public FileHandle[] listFiles() {
        // Keeps only the direct children of this entry: names that start with this entry's name,
        // differ from it, and whose remainder has either no '/' or a single '/' at its very end.
        // For 'dir/', 'dir/a.txt' (rest 'a.txt') and 'dir/sub/' (rest 'sub/') are kept, but
        // 'dir/sub/x' (rest 'sub/x') is not. With no entry, each remainder is the full name, so
        // only top-level entries pass.
        ArrayList files = new ArrayList();
        ArrayList childrens = this.archive.getEntries();
        String path = this.entry != null ? this.entry.getName() : "";
        if (path.equals("/")) {
            path = "";
        }

        int count;
        int nbSlashes;
        int i;
        for (i = 0; i < childrens.size(); ++i) {
            FileEntry child = (FileEntry) childrens.get(i);
            String name = child.getName();
            if (this.entry == null || (name.startsWith(path) && !name.equals(path))) {
                // Directories additionally need a nonempty remainder after this entry's name.
                if (child.isDirectory()) {
                    count = this.entry != null ? this.entry.getName().length() : 0;
                    count = name.substring(count).length();
                    if (count != 0) {
                        String rest = name.substring(this.entry != null ? this.entry.getName().length() : 0);
                        nbSlashes = rest.indexOf(47);
                        int endOfName = rest.lastIndexOf(47);
                        if ((nbSlashes == -1 || nbSlashes == endOfName && nbSlashes == rest.length() - 1) && !files.contains(child)) {
                            files.add(child);
                        }
                    }
                } else {
                    String rest = name.substring(this.entry != null ? this.entry.getName().length() : 0);
                    nbSlashes = rest.indexOf(47);
                    count = rest.lastIndexOf(47);
                    if ((nbSlashes == -1 || nbSlashes == count && nbSlashes == rest.length() - 1) && !files.contains(child)) {
                        files.add(child);
                    }
                }
            }
        }

        count = files.size();
        FileHandle[] result = new FileHandle[count];

        // Each kept entry becomes a new ArchiveFile on the same archive, in the archive's list
        // order.
        for (i = 0; i < count; ++i) {
            result[i] = new ArchiveFile(this.archive, (FileEntry) files.get(i));
        }

        return result;
    }

    @Override
    public long length() {
        long result;
        // -1 marks an unset length; any other value is returned as is. Without an entry, the
        // archive file's own size is used.
        if (this.cachedLength != -1L) {
            result = this.cachedLength;
        } else if (this.entry != null) {
            result = this.cachedLength = this.entry.getSize();
        } else if (this.archive != null) {
            result = this.cachedLength = (new File(this.archive.getPath())).length();
        } else {
            result = this.cachedLength = 0L;
        }

        return result;
    }

    @Override
    public FileHandle getAbsoluteFile() {
        // Archive entries have no separate absolute form, so the node returns itself.
        return this;
    }

    @Override
    public boolean canRead(boolean force) {
        return false;
    }

    @Override
    public boolean canWrite() {
        return false;
    }

}
