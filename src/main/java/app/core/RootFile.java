/*
 * Represents a local path that prefers plain java.io.File access and falls back to root shell
 * helpers or the document provider when direct access fails. Values cached in the inherited
 * FileNode fields (absolute and canonical paths, size, type) are filled lazily, and a successful
 * rename clears the path caches. Directory listings come from parsing long-format listing lines
 * obtained through the root helper, and each entry becomes a new RootFile that already carries its
 * canonical path and type. When the wrapped File is null, the object is invalid and most
 * operations return null, false or an empty result.
 */
package app.core;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import lib3c.lib3c_root;

final public class RootFile extends FileNode {
    /**
     * Null only after the no-argument constructor or an outside assignment; renameTo replaces it
     * with the destination's File.
     */
    public File file;

    public RootFile(String pathname) {
        file = new File(pathname);
    }

    @Override
    public final FileHandle getParentFile() {
        String path;
        // When this path is its own canonical path, the parent keeps the canonical parent too,
        // so walking up does not repeat the root lookup.
        if (file != null && (path = file.getParent()) != null) {
            RootFile parent = new RootFile(path);
            if (canonicalPath != null && canonicalPath.equals(file.getPath())) {
                parent.canonicalPath = new File(canonicalPath).getParent();
            }
            return parent;
        }
        return null;
    }

    @Override
    public final boolean isLocal() {
        return true;
    }

    @Override
    public final String getPath() {
        if (file != null) {
            return file.getPath();
        }
        return null;
    }

    @Override
    public final void getType() {
        if (file != null) {
            // get the type now
            type = lib3c_root.getFileType(file.getPath());
        }
    }

    @Override
    public final String getName() {
        if (file != null) {
            return file.getName();
        }
        return null;
    }

    @Override
    public final String getAbsolutePath() {
        // Cached after the first call; resolveAbsolutePath below always recomputes the value and
        // refreshes this cache.
        if (file != null && absolutePath == null) {
            absolutePath = file.getAbsolutePath();
        }
        return absolutePath;
    }

    @Override
    public final String resolveAbsolutePath() {
        if (file != null) {
            return absolutePath = file.getAbsolutePath();
        }
        return null;
    }

    @Override
    public final String getCanonicalPath() {
        if (file != null && canonicalPath == null) {
            // Skips the plain lookup and goes straight to root when the file exists but cannot be
            // read, has a nonzero mtime, and a root or pseudo shell is available.
            boolean force = file.exists() && !file.canRead() && file.lastModified() != 0L && (lib3c_root.rootAvailable || lib3c_root.pseudoShellActive);
            if (!force) {
                try {
                    canonicalPath = lib3c_root.getCanonicalPath(file.getPath(), false);
                    // A null from the non-root lookup moves on to root when root is available;
                    // otherwise the plain path is used.
                    force = canonicalPath == null && (lib3c_root.rootAvailable || lib3c_root.pseudoShellActive);
                    if (canonicalPath == null && !force) {
                        canonicalPath = file.getPath();
                    }
                }
                catch (Exception e) {
                    Log.e("3c.lib", "Failed to get canonical path of " + file.getPath(), e);
                    canonicalPath = file.getPath();
                    force = lib3c_root.rootAvailable || lib3c_root.pseudoShellActive;
                }
            }
            if (force) {
                try {
                    // Cleared first so that a throw from the root lookup leaves null and the
                    // fallback below uses the plain path; the result is cached and never null
                    // while file is set.
                    canonicalPath = null;
                    canonicalPath = lib3c_root.getCanonicalPath(file.getPath(), true);
                } catch (Throwable ignored) {} // if we got here, then root is available, so no need for a message
            }
            if (canonicalPath == null) {
                canonicalPath = file.getPath();
            }
        }
        return canonicalPath;
    }

    @Override
    public final FileHandle getCanonicalFile() {
        String ref = getCanonicalPath();
        FileNode result = AppHelper.openFileSource(ref);
        // Hands over the resolved path so the new node does not repeat the lookup.
        result.canonicalPath = ref;
        return result;
    }

    @Override
    public final OutputStream openOutputStream() {
        if (file != null) {
            try {
                // Opens for overwrite, so existing content is truncated.
                return new FileOutputStream(file, false);
            }
            catch (Exception e) {
                // ignored
            }

            // fall back to the document provider
            DocumentFileWrapper dirFile = new DocumentFileWrapper(getParentFile());
            String name = getName();
            DocumentFileWrapper docFile = null;
            DocumentFile dir = dirFile.documentFile;
            if (dir != null) {
                // An existing document with this name is opened first, and a new one is created in
                // the parent only when none is found.
                DocumentFile df = dir.findFile(name);
                if (df != null) {
                    docFile = new DocumentFileWrapper(df);
                }
            }
            if (docFile != null && docFile.isValid())
                return docFile.openOutputStream();

            // if we have access to the folder, then create the file as needed
            if (dirFile.isValid()) {
                docFile = dirFile.createChildFile(getName(), getMimeType());
                if (docFile != null) {
                    if (!docFile.getName().equals(getName())) {
                        // the file was created under another name, so just update the path name
                        String path = getPath();
                        String oldname = getName();
                        String newname = docFile.getName();
                        // Replaces the old name at the end of the path with the provider's name,
                        // e.g. /x/a.txt with name b.txt becomes /x/b.txt.
                        file = new File(path.substring(0, path.length() - oldname.length()) + newname);
                    }
                    return docFile.openOutputStream();
                }
            }
        }
        return null;
    }

    @Override
    public final boolean isValid() {
        return file != null;
    }

    @Override
    public final InputStream openInputStream() {
        if (file != null) {
            try {
                // Only this first step checks readability; unreadable files, or files that fail to
                // open, move on to the provider and then to root.
                if (file.canRead()) {
                    return new FileInputStream(file);
                }
            }
            catch (Exception e) {
                // ignored
            }

            String target = getPath();
            if (!target.startsWith("/data/") &&
                    !target.startsWith("/system/") &&
                    !target.startsWith("/vendor/") &&
                    !target.startsWith("content://")) {
                DocumentFileWrapper df = new DocumentFileWrapper(this);
                InputStream is = df.openInputStream();
                if (is != null) {
                    return is;
                }
            }
        }

        if (lib3c_root.rootAvailable || lib3c_root.pseudoShellActive) {
            // The root read returns the whole file as a byte array, so the stream is served from
            // memory.
            byte[] buffer = lib3c_root.readFile(getPath());
            if (buffer != null) {
                return new ByteArrayInputStream(buffer);
            }
        }
        return null;
    }

    @Override
    public final boolean exists() {
        if (file != null) {
            if (file.exists()) {
                return true;
            }
            else {
                // check with root
                return lib3c_root.exists(getPath());
            }
        }
        return false;
    }

    @Override
    public final FileHandle[] listFiles() {
        if (file != null) {
            ArrayList<FileHandle> tmp = new ArrayList<>();
            String path = getAbsolutePath();
            // The listing runs through root only when root or a pseudo shell is available, and a
            // null result hands the listing to the document provider.
            ArrayList<String> lines = lib3c_root.listDirectory(path, lib3c_root.rootAvailable || lib3c_root.pseudoShellActive);

            // if we failed, then maybe try documents provider
            if (lines == null) {
                return new DocumentFileWrapper(this).listFiles();
            }

            if (lines.size() >= 1) {
                int line_number = 0;
                // skip empty lines before error message
                while (lines.get(line_number).isEmpty() && (lines.size() > (line_number+1))) {
                    line_number++;
                }
                if (lines.get(line_number).contains("Failed")) {
                    return null;
                }
                else if (lines.get(line_number).contains("Permission denied") && Build.VERSION.SDK_INT >= 23) {
                    // On API 23 and later a denied listing is retried through the document
                    // provider, except for the root directory /.
                    if (!getPath().equals("/")) {
                        // try with documents access
                        DocumentFileWrapper dir = new DocumentFileWrapper(this);
                        if (dir.isValid()) {
                            return dir.listFiles();
                        }
                    }
                    return null;
                }
                else if (lines.get(line_number).contains("No such file or directory")) {
                    return null;
                }
            }

            int lines_cnt = lines.size();
            for (int ii = 0; ii < lines_cnt; ++ii) {
                String line = lines.get(ii);
                if (line == null || line.isEmpty()) continue;
                // very fast, check if line is a link
                String link = null;
                char type = line.charAt(0);
                if (type == 'l') {
                    int pos = line.indexOf(" ->");
                    if (pos != -1) {
                        // Drops ' -> ' and, when the rest is longer than 2 characters, its first
                        // and last characters, e.g. -> "/b/c" gives /b/c.
                        link = line.substring(pos+4);
                        line = line.substring(0,pos);
                        if (link.length() > 2) link = link.substring(1, link.length()-1);
                    }
                }
                String[] tokens = line.split(" +");
                // Lines with five or fewer space-separated fields are skipped; field 4 is read as
                // the size and field 5 as the mtime.
                if (tokens.length > 5) { // we have a valid item
                    String filename = null;
                    int pos = line.indexOf('"');
                    if (pos != -1) {
                        int pos2 = line.indexOf('"', pos+1);
                        if (pos2 != -1) {
                            // get the filename
                            filename = AppHelper.unescapeShell(line.substring(pos + 1, pos2));
                        }
                        else {
                            // file name contains a newline: fix it
                            if (ii < lines_cnt-1) {
                                // get the next line
                                line += "\n" + lines.get(++ii);
                                // The next line was consumed by ++ii, so the loop does not parse
                                // it again; if it has no closing quote either, the name comes from
                                // the fixed column below.
                                pos2 = line.indexOf('"', pos + 1);
                                if (pos2 != -1) {
                                    // get the filename
                                    filename = AppHelper.unescapeShell(line.substring(pos + 1, pos2));
                                }
                            }
                        }
                    }
                    if (filename == null) {
                        // no quotes: grab everything starting at 45th character
                        if (line.length() < 45) continue;
                        // Takes the name from column 45 when column 44 is a space, otherwise from
                        // column 44; lines shorter than 45 characters are skipped.
                        if (line.charAt(44) == ' ') {
                            filename = line.substring(45);
                        }
                        else {
                            filename = line.substring(44);
                        }
                    }

                    FileNode file = new RootFile(StringUtils2.concat(path, "/", filename));
                    if (link != null) {
                        // Absolute link targets are kept as the canonical path, relative ones are
                        // joined to the listed folder, and entries that are not links use their
                        // own path.
                        if (link.startsWith("/")) {
                            file.canonicalPath = link;
                        }
                        else {
                            file.canonicalPath = StringUtils2.concat(path, "/", link);
                        }
                    }
                    else {
                        file.canonicalPath = file.getPath();
                    }
                    // The . and .. entries are dropped after construction, so they never reach the
                    // result.
                    if (file.getName().equals("..") || file.getName().equals(".")) continue;
                    if (type == 'd') {
                        file.type = 2;
                    }
                    else if (type == 'l') {
                        // A link gets the same code 2 as a directory when it is broken, is itself
                        // a directory, or points at one; otherwise it gets code 3, like a regular
                        // file.
                        if ((!file.exists() && file.length() == 0) || // broken
                                file.isDirectory() || // directory
                                (link != null && new RootFile(link).isDirectory())) { // target is directory
                            file.type = 2;
                        }
                        else {
                            file.type = 3;
                        }
                    }
                    else if (type == 'c') {
                        file.type = 5;
                    }
                    else if (type == 'b') {
                        file.type = 4;
                    }
                    else if (type == 'p') {
                        file.type = 6;
                    }
                    else if (type == 's') {
                        file.type = 7;
                    }
                    else {
                        // regular file
                        file.type = 3;
                        // use size for regular files
                        file.size = AppHelper.parseLongOr(tokens[4], -1L);
                    }

                    // mtime is parsed but not used
                    AppHelper.parseLongOr(tokens[5], -1L);

                    tmp.add(file);
                }
            }

            // An empty array means the listing had no parsable entries, while null means the
            // listing reported an error.
            return tmp.toArray(new FileHandle[0]);
        }
        return new FileHandle[0];
    }

    @Override
    public final long length() {
        if (file != null) {
            // -1 marks an unknown size and the result is cached; a 0 from an unreadable file is
            // replaced by the fifth field of the root listing line, e.g. 1234 from -rw------- 1
            // root root 1234 ...
            if (size == -1) {
                size = file.length();
                if (size == 0 && !file.canRead()) {
                    // use root to get size
                    String line = lib3c_root.listFile(file.getPath());
                    if (line != null) {
                        String[] tokens = line.split(" +");
                        try {
                            size = Long.parseLong(tokens[4]);
                        }
                        catch (Exception e) {
                            // A line with too few fields or a non-numeric size leaves the size at
                            // 0.
                            Log.w("3c.lib", "Failed to get size of " + file.getPath() + " : " + line, e);
                        }
                    }
                }
            }
        }
        return size;
    }

    @Override
    public final Uri getUri() {
        if (file != null) {
            return FileUtils.getFileUri(lib3c_root.getContext(), file);
        }
        return null;
    }

    @Override
    public final boolean deleteFile() {
        if (file != null) {
            boolean ok = file.delete();
            // Root deletion is tried only when root is available, and its reported result is
            // ignored if the file is gone afterwards.
            if (!ok && (lib3c_root.rootAvailable || lib3c_root.pseudoShellActive)) {
                // maybe we can delete with root?
                ok = lib3c_root.delete(getPath(), false);
                // sanity check
                if (!file.exists()) {
                    return true;
                }
            }
            // When both earlier attempts report failure, the document provider tries, and its
            // result is returned.
            if (!ok) {
                // maybe we can delete with provider
                return new DocumentFileWrapper(this).deleteFile();
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean renameTo(FileHandle dest) {
        // Only another RootFile whose File is set and does not yet exist can be a destination;
        // anything else returns false without trying.
        if (file != null && dest instanceof RootFile) {
            RootFile destFile = (RootFile) dest;
            if (destFile.file != null && !destFile.exists()) {
                boolean ok = file.renameTo(destFile.file);
                if (!ok) {
                    // failed to rename with file, is root available?
                    if (lib3c_root.rootAvailable || lib3c_root.pseudoShellActive) {
                        lib3c_root.move(getPath(), destFile.getPath());
                        // The root move reports no result, so success is judged by the source
                        // being gone and the destination existing; the provider attempt is checked
                        // the same way.
                        ok = !exists() && destFile.exists();
                    }

                    if (!ok) {
                        // or maybe we can access it using a document provider?
                        DocumentFileWrapper wrapper = new DocumentFileWrapper(this);
                        ok = wrapper.renameTo(destFile) && !exists() && destFile.exists();
                    }
                }
                if (ok) {
                    // target exists and source does not: replace source with destination
                    file = destFile.file;
                    // Cached paths belong to the old location and are cleared so they are
                    // recomputed for the new one.
                    absolutePath = null;
                    canonicalPath = null;
                }
                return ok;
            }
        }
        return false;
    }

    @Override
    public final boolean mkdirs(boolean with_root) {
        if (file != null) {
            // An existing path counts as success; when a plain mkdirs fails, root is tried, then
            // creating the parents first, then the document provider.
            if (!file.exists() && !file.mkdirs()) {
                // if we're allowed to use root, then do it that way
                if (with_root) {
                    lib3c_root.mkdirs(getPath());
                    if (exists()) {
                        return true;
                    }
                }
                // mkdirs may fail for wrong permissions or SD cards if starting from scratch,
                // so try creating parent first
                FileHandle parent = getParentFile();
                if (parent != null) {
                    RootFile parentFile = (RootFile) parent;
                    // create the parent directories, then this one with a simple mkdir
                    if (!parentFile.exists() && parentFile.mkdirs(with_root) && file.mkdir()) {
                        return true;
                    }
                }

                // if we have access to the folder, then create the directory as needed
                DocumentFileWrapper dirFile = new DocumentFileWrapper(parent);
                String name = getName();
                DocumentFile df = dirFile.documentFile;
                // An existing child with this name also counts as success.
                return df != null && (FileUtils.findChild(df, name) != null || dirFile.documentFile.createDirectory(name) != null);
            }
            return true;
        }
        return false;
    }

    /**
     * Leaves file null, so the instance reports itself invalid until file is assigned.
     */
    public RootFile() {}
}
