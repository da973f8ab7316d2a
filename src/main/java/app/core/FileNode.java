/*
 * Base behavior for a browser node backed by a path string: identity, type checks, MIME and icon
 * lookup, streams, copy, rename and delete all end in java.io.File work on getPath(). Many
 * FileHandle methods pass through one or two renamed hooks, such as delete → deleteFile →
 * deleteDocument, so a subclass can replace any single step of a chain. Comparison, equality and
 * hashing share one path normalization. Three index-aligned tables map a file extension to a MIME
 * type and an icon resource.
 */
package app.core;

import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Locale;

import ccc71.nm.R;

import lib3c.lib3c_root;

public abstract class FileNode implements FileHandle, Comparable {
    /**
     * Extensions known to getExtension and getIconResource; an entry's position is the index read
     * from ARCHIVE_MIME_TYPES and ICON_RES_IDS, so adding one here needs a matching entry at the
     * same position in both.
     */
    public static final String[] ARCHIVE_EXTENSIONS = AppHelper.concatArrays(
            // archives
            new String[]{
                    "zip",
                    "jar",
                    "tar",
                    "xtar",
                    "a",
                    "win",
                    "win000",
                    "win001",
                    "win002",
                    "gzip",
                    "gz",
                    "apk",
            },
            // audio
            AppHelper.concatArrays(new String[]{
                            "mp3",
                            "mpa",
                            "wav",
                            "3ga",
                            "amr",
                            "ogg",
                            "m4a",
                    },
                    AppHelper.concatArrays(new String[]{
                                    "mpg",
                                    "mp4",
                                    "mkv",
                                    "avi",
                                    "m2ts",
                                    "mpeg",
                            },
                            AppHelper.concatArrays(new String[]{
                                            "jpg",
                                            "png",
                                            "gif",
                                            "jpeg",
                                    },
                                    new String[]{"db",
                                    }
                            ))));
    /**
     * Must keep the same length and order as ARCHIVE_EXTENSIONS, since a match at index i reads
     * entry i here; values may repeat, as application/tgz and image/jpg do.
     */
    public static final String[] ARCHIVE_MIME_TYPES = new String[]{
            // root
            "application/zip",
            "application/jar",
            "application/tar",
            "application/x-tar",
            "application/a",
            "application/tgz",
            "application/tgz",
            "application/tgz",
            "application/gtz",
            "application/gzip",
            "application/gz",
            "application/vnd.android.package-archive",
            // audio
            "audio/mp3",
            "audio/mpa",
            "audio/wav",
            "audio/3ga",
            "audio/amr",
            "audio/ogg",
            "audio/m4a",
            // video
            "video/mpeg",
            "video/mp4",
            "video/mkv",
            "video/avi",
            "video/m2ts",
            "video/mpeg",
            // images
            "image/jpg",
            "image/png",
            "image/gif",
            "image/jpg",
            // db
            "application/vnd.sqlite3",
    };
    /**
     * Read with the index matched in ARCHIVE_EXTENSIONS, so a shorter array makes getIconResource
     * throw ArrayIndexOutOfBoundsException; the archive group uses the folder icon except its last
     * entry, which uses the applications icon.
     */
    public static final int[] ICON_RES_IDS = new int[]{
            // root
            R.drawable.ic_archive_folder,
            R.drawable.ic_archive_folder,
            R.drawable.ic_archive_folder,
            R.drawable.ic_archive_folder,
            R.drawable.ic_archive_folder,
            R.drawable.ic_archive_folder,
            R.drawable.ic_archive_folder,
            R.drawable.ic_archive_folder,
            R.drawable.ic_archive_folder,
            R.drawable.ic_archive_folder,
            R.drawable.ic_archive_folder,
            R.drawable.ic_archive_applications,
            // audio
            R.drawable.ic_archive_media,
            R.drawable.ic_archive_media,
            R.drawable.ic_archive_media,
            R.drawable.ic_archive_media,
            R.drawable.ic_archive_media,
            R.drawable.ic_archive_media,
            R.drawable.ic_archive_media,
            // video
            R.drawable.ic_archive_video,
            R.drawable.ic_archive_video,
            R.drawable.ic_archive_video,
            R.drawable.ic_archive_video,
            R.drawable.ic_archive_video,
            R.drawable.ic_archive_video,
            // images
            R.drawable.ic_archive_picture,
            R.drawable.ic_archive_picture,
            R.drawable.ic_archive_picture,
            R.drawable.ic_archive_picture,
            // db
            R.drawable.ic_archive_files,
    };
    /**
     * While this is 1, isDirectory and isLink call getType() first; afterwards 2 reads as
     * directory and 3 as link.
     */
    public int type = 1;
    public String path = null;
    public String name = null;
    public long size = -1;

    /**
     * Orders by path, ignoring one trailing slash and letter case (default locale), so
     * '/sdcard/Music/' equals '/sdcard/music'; a null path sorts first, and a non-FileNode
     * argument yields 1.
     */
    @Override
    public final int compareTo(Object other) {
        FileHandle o;
        if (other instanceof FileNode)
            o = (FileNode) other;
        else
            return 1;
        String my_path = getPath();
        String other_path = o.getPath();
        if (my_path == null && other_path == null) return 0;
        else if (my_path == null) return -1;
        else if (other_path == null) return 1;
        // Only one slash is stripped, so '/a//' becomes '/a/' and still differs from '/a'.
        if (my_path.endsWith("/")) my_path = my_path.substring(0, my_path.length() - 1);
        if (other_path.endsWith("/")) other_path = other_path.substring(0, other_path.length() - 1);
        return my_path.toLowerCase(Locale.getDefault()).compareTo(other_path.toLowerCase(Locale.getDefault()));
    }

    /**
     * Equal exactly when compareTo gives 0, so equality ignores case and a trailing slash.
     */
    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof FileNode) && (compareTo(obj)) == 0;
    }

    /**
     * Uses the same slash strip and default-locale lowercasing as compareTo, which keeps equal
     * nodes on equal hash codes; a null path hashes to 0.
     */
    @Override
    public int hashCode() {
        String my_path = getPath();
        if (my_path == null) return 0;
        if (my_path.endsWith("/")) my_path = my_path.substring(0, my_path.length() - 1);
        return my_path.toLowerCase(Locale.getDefault()).hashCode();
    }

    @Override
    public boolean exists() {
        return existsDocument();
    }

    /**
     * With getArchive as defined here, this returns null.
     */
    @Override
    public StorageVolume2 getStorage() {
        return getArchive();
    }

    /**
     * False when the file already exists or createNewFile throws IOException.
     */
    public boolean createFile() {
        try {
            return new File(getPath()).createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * getPath and getDisplayPath call each other, so a subclass must override at least one of them
     * or every path lookup recurses without end.
     */
    @Override
    public String getPath() {
        return getDisplayPath();
    }

    @Override
    public boolean renameTo(FileHandle destination) {
        return renameToWrapper(destination);
    }

    @Override
    public FileHandle getParentFile() {
        return getParentWrapper();
    }

    /**
     * Parses the raw path, so '/sdcard/x' gives a Uri without a scheme; a null path gives null.
     */
    @Override
    public Uri toUri() {
        String path1 = this.getPath();
        if (path1 != null) {
            return Uri.parse(path1);
        }
        return null;
    }

    /**
     * Returns a MIME type found in three steps: the local table, then the Android MimeTypeMap,
     * then sniffing the content's first bytes, with 'unknown' when all fail. For example
     * 'Song.MP3' gives ext 'mp3' and the table value 'audio/mp3'.
     */
    @Override
    public String getExtension() {
        String mime = null;
        FileNode file = this;
        String ext = file.getExtension2();
        // check the standard extensions
        int i = 0;
        // Exact, case-sensitive match; getExtension2 has already lowercased ext, so table entries
        // must stay lowercase.
        while (i < ARCHIVE_EXTENSIONS.length) {
            if (ARCHIVE_EXTENSIONS[i].equals(ext)) {
                mime = ARCHIVE_MIME_TYPES[i];
                break;
            }
            i++;
        }
        // fall back to the system MIME map
        if (mime == null && ext != null) {
            MimeTypeMap mime_type_map = MimeTypeMap.getSingleton();
            // Lowercased with Locale.US so the lookup is the same on every device locale.
            mime = mime_type_map.getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        }
        // get the flavor as defined by the stream
        if (mime == null) {
            // Any exception is logged and leaves mime null; the stream, once opened, is closed in
            // finally.
            InputStream is = null;
            try {
                is = file.openInputStream();
                if (is != null) mime = URLConnection.guessContentTypeFromStream(is);
                else Log.e("3c.files", "No stream on " + getAbsolutePath());
            } catch (Exception e) {
                Log.e("3c.files", "Failed to get MIME type of " + file.getAbsolutePath(), e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        // A guessed type containing the text 'null' counts as no result.
        if (mime == null || mime.contains("null"))
            return "unknown";
        return mime;
    }

    /**
     * Lowercased text after the last dot, or '' when the name is null or has no dot:
     * 'Photo.Final.JPG' gives 'jpg', '.bashrc' gives 'bashrc', 'a.' gives ''.
     */
    public String getExtension2() {
        String item_name = getName();
        if (item_name != null) {
            // get the extension if any
            int idx = item_name.lastIndexOf('.');
            if (idx != -1 && idx < item_name.length())
                return item_name.substring(idx + 1).toLowerCase(Locale.US);
        }
        return "";
    }

    /**
     * Get the icon to use for a node
     */
    public final int getIconResource(boolean symlink) {
        // Directories, and any exception while isDirectory resolves the type, get the fixed id
        // returned on both paths; files take the icon at their extension's index, compared
        // ignoring case.
        try {
            if (isDirectory())
                return 2131231558;
        } catch (Exception ignored) {
            return 2131231558;
        }
        String ext = getExtension2();
        for (int i = 0; i < ARCHIVE_EXTENSIONS.length; i++) {
            if (ext.compareToIgnoreCase(ARCHIVE_EXTENSIONS[i]) == 0) {
                return ICON_RES_IDS[i];
            }
        }
        // An empty or unlisted extension, such as 'txt', falls through to the generic file icon.
        return R.drawable.ic_unknown_file;
    }

    /**
     * getType() has to update type, or this lookup runs again on every call.
     */
    public final boolean isDirectory() {
        if (type == 1)
            getType();
        return type == 2;
    }

    /**
     * Same lazy resolution as isDirectory, testing for 3.
     */
    public final boolean isLink() {
        if (type == 1)
            getType();
        return type == 3;
    }

    /** Returns true if the parent path is set and differs from the root path */
    public final boolean hasDifferentName() {
        // With this class's defaults both sides reduce to getPath(), so the result is false unless
        // a subclass makes them differ.
        String mother = getParentPath();
        String root_folder = getRootPath();
        return !(mother == null || mother.equals(root_folder));
    }

    /**
     * Passes whether root or the pseudo shell is active as withRoot; makeDirectories here creates
     * the folder with File.mkdirs.
     */
    public final boolean canUseRoot() {
        return mkdirs(lib3c_root.rootAvailable || lib3c_root.pseudoShellActive);
    }

    // Cached values of the subclasses; -1 marks a length not read yet.
    public String canonicalPath = null;
    public String absolutePath = null;
    public String displayPath = null;
    public String cachedPath = null;
    public long fileLength = -1;
    public long cachedLength = -1;
    public String uri = null;
    public String cachedUri = null;

    // The subclasses write some FileHandle members under other names: each FileHandle member
    // leads to the name a subclass overrides, and ends in plain java.io work on the path.

    @Override
    public FileHandle getAbsoluteFile() {
        // The returned node comes from the AppHelper.openFileSource factory, not from this class.
        return AppHelper.openFileSource(getAbsolutePath());
    }

    public FileHandle getFile() { return getAbsoluteFile(); }

    @Override
    public FileHandle[] listFiles() {
        return listChildren();
    }

    /**
     * Null when File.listFiles is null (not a directory, or an I/O error); an empty directory
     * gives an empty array. Each child is rewrapped through AppHelper.openFileSource.
     */
    public FileHandle[] listChildren() {
        File[] files = new File(getPath()).listFiles();
        if (files == null)
            return null;
        FileHandle[] result = new FileHandle[files.length];
        for (int i = 0; i < files.length; i++)
            result[i] = AppHelper.openFileSource(files[i].getPath());
        return result;
    }

    /**
     * Resolves through getCachedPath to getPath, so by default the stored path is returned
     * unchanged.
     */
    @Override
    public String getAbsolutePath() {
        return getCachedPath();
    }

    public String getCachedPath() {
        return getPath();
    }

    /**
     * Also stores the result in the absolutePath field.
     */
    public String resolveAbsolutePath() {
        return absolutePath = getAbsolutePath();
    }

    public String getDisplayPath() {
        return getPath();
    }

    public String getRelativePath() {
        return getPath();
    }

    /**
     * By default this is the node's own path; getParentWrapper is the method that derives a parent
     * with java.io.
     */
    @Override
    public String getParentPath() {
        return getPath();
    }

    @Override
    public String getRootPath() {
        return getCanonicalPath();
    }

    public String getCanonicalPath() {
        return getPath();
    }

    public FileHandle getCanonicalFile() {
        return AppHelper.openFileSource(getCanonicalPath());
    }

    /**
     * Null for a path without a parent part, such as '/' or a bare 'x'.
     */
    public FileHandle getParentWrapper() {
        String parent = new File(getPath()).getParent();
        return parent != null ? AppHelper.openFileSource(parent) : null;
    }

    public boolean isLocal() {
        return false;
    }

    /**
     * Same-file here means equals(): a case-insensitive path match.
     */
    public boolean isSameFile(FileHandle other) {
        return equals(other);
    }

    /**
     * True only for descendants: a slash is appended first, so '/a/b' contains '/a/b/c' but not
     * '/a/bc' or '/a/b' itself; unlike equals, this is case-sensitive.
     */
    public boolean contains(FileHandle file) {
        String path = getPath();
        return file != null && path != null && file.getPath() != null && file.getPath().startsWith(path.endsWith("/") ? path : path + "/");
    }

    public Archive getArchive() {
        return null;
    }

    @Override
    public boolean canRead() {
        return canRead(false);
    }

    /**
     * A directory is readable when it can be listed; a file when a stream opens, and that stream
     * is closed at once.
     */
    public boolean canRead(boolean force) {
        if (isDirectory())
            return listFiles() != null;
        InputStream is = openInputStream();
        if (is == null)
            return false;
        try {
            is.close();
        } catch (IOException ignored) {
        }
        return true;
    }

    @Override
    public boolean canWrite() {
        return new File(getPath()).canWrite();
    }

    public boolean existsDocument() {
        return new File(getPath()).exists();
    }

    @Override
    public boolean mkdirs(boolean withRoot) {
        return makeDirectories(withRoot);
    }

    public boolean mkdirs() {
        return mkdirs(false);
    }

    /**
     * True at once for an existing directory; otherwise tries to create it.
     */
    public boolean ensureDirectory() {
        return isDirectory() || mkdirs(lib3c_root.rootAvailable || lib3c_root.pseudoShellActive);
    }

    public boolean isSameAs(FileNode other) {
        return isSameFile(other);
    }

    public static FileNode openFileSource(String path) {
        return AppHelper.openFileSource(path);
    }

    /**
     * isDirectory is tested first because File.mkdirs returns false for a directory that already
     * exists.
     */
    public boolean makeDirectories(boolean withRoot) {
        File dir = new File(getPath());
        return dir.isDirectory() || dir.mkdirs();
    }

    @Override
    public InputStream openInputStream() {
        return openInputStream2();
    }

    /**
     * Returns null instead of throwing, so callers must null-check, as canRead and copyTo do.
     */
    public InputStream openInputStream2() {
        try {
            return new FileInputStream(getPath());
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public OutputStream openOutputStream() {
        return getOutputStream();
    }

    public OutputStream getOutputStream() {
        return openOutputStream2();
    }

    /**
     * Append false truncates an existing file to zero length; null on failure.
     */
    public OutputStream openOutputStream2() {
        try {
            return new FileOutputStream(getPath(), false);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A null destination gives false without touching the disk; File.renameTo can also fail across
     * file systems.
     */
    public boolean renameToWrapper(FileHandle destination) {
        return destination != null && new File(getPath()).renameTo(new File(destination.getPath()));
    }

    @Override
    public Uri getUri() {
        return getUriValue();
    }

    public Uri getUriValue() {
        return toUri();
    }

    public String buildUriString() {
        return getPath();
    }

    public String getMimeType() {
        return guessMimeType();
    }

    public String guessMimeType() {
        return getExtension();
    }

    /**
     * Ends in File.delete, which does not remove a non-empty directory.
     */
    @Override
    public boolean delete() {
        return deleteFile();
    }

    public boolean deleteFile() {
        return deleteDocument();
    }

    public boolean deleteDocument() {
        return new File(getPath()).delete();
    }

    /**
     * Copies in 8 KB chunks; gives false when a stream fails to open or a read or write throws,
     * logging the error. Input is closed before output in finally.
     */
    @Override
    public boolean copyTo(FileHandle dest) {
        InputStream in = openInputStream();
        if (in == null)
            return false;
        OutputStream out = dest.openOutputStream();
        try {
            if (out == null)
                return false;
            byte[] buffer = new byte[8192];
            int n;
            // With a non-empty buffer, read only ends the loop by returning -1 at end of stream.
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            Log.e("3c.files", "Failed to copy " + getPath() + " to " + dest.getPath(), e);
            return false;
        } finally {
            try {
                in.close();
                if (out != null)
                    out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
