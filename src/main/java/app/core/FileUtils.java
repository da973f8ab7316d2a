/*
 * Helpers for reaching files across storage volumes, through plain paths, root calls and Storage
 * Access Framework documents. getStoragePaths lists mounted volumes by path or by uuid name, and
 * both main routines build on that list. extractZip uses it to tell external destinations from
 * others and, through getCacheFileFor, to place fallback temporary files on the right volume.
 * findDocumentFile uses it to turn a path into a tree-permission URI and walk down to the matching
 * document, memoising results in the shared static documentCache.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lib3c.lib3c_root;

abstract public class FileUtils {
    /**
     * Maps path strings to DocumentFile objects found by findDocumentFile, holding both the full
     * paths it was asked for and each intermediate entry joined by FileFactory.joinPath; entries
     * whose document no longer exists are removed when next looked up.
     */
    public static final HashMap documentCache = new HashMap();
    /**
     * Null until isSelinuxEnforcing first runs, then holds its answer for the life of the process.
     */
    public static Boolean selinuxEnforcing = null;

    /**
     * Extract an archive to a destination folder
     */
    public static int extractZip(Context context, String zip, String root, String dest) {
        // Returns how many file entries were written, not counting directories; it returns 0 when
        // the archive cannot be read and -1 when any exception stops extraction, even after some
        // files were written. A null root means every entry is extracted under its full name.
        if (root == null) root = "";

        // remove tailing
        int rootLength = root.length();
        // Example: dest /sdcard/out/ becomes /sdcard/out, and root assets/ keeps only entries such
        // as assets/a/b.txt, writing that one to /sdcard/out/a/b.txt.
        String tdest = dest;
        if (tdest.endsWith("/"))
            tdest = dest.substring(0, dest.length()-1);
        ArrayList<String> files = new ArrayList<>();
        ArrayList<String> folders = new ArrayList<>();

        Context app = context.getApplicationContext();
        ArrayList<String> paths = new ArrayList<>();
        paths.clear();
        paths.addAll(Arrays.asList(FileUtils.getStoragePaths(app, false)));
        // When no mounted volume is reported, the volume roots are rebuilt from the app's external
        // files directories by cutting off the /Android/data/<package>/files tail.
        if (paths.size() == 0) {
            File[] xfiles = app.getExternalFilesDirs("");
            for (File file : xfiles) {
                if (file != null) {
                    paths.add(
                            file.getPath().replace("/Android/data/" + app.getPackageName() + "/files", ""));
                }
            }
        }
        // isExternal is true when the destination lies under a volume root; when it is false,
        // created folders are also chmodded and directory entries are created through root calls
        // below.
        boolean isExternal = false;
        for (String path: paths)
            if (tdest.startsWith(path)) {
                isExternal = true;
                break;
            }

        int count = 0;

        FileHandle handle = AppHelper.openFileSource(zip);
        if (handle.canRead()) {
            ZipEntry ze;
            ZipInputStream zin = null;
            BufferedOutputStream out = null;
            try {
                long totalSize = handle.length();
                zin = new ZipInputStream(new BufferedInputStream(handle.openInputStream(), 1048576));
                while ((ze = zin.getNextEntry()) != null) {
                    String filename = ze.getName();
                    if (rootLength != 0) {
                        if (!filename.startsWith(root)) {
                            continue;
                        }
                        filename = filename.substring(rootLength);
                    }
                    // Any entry with a .. segment is skipped and not counted, so a written path
                    // never climbs above tdest by name.
                    if (hasParentSegment(filename)) {
                        Log.w("3c.files", "Skipping ZIP entry " + ze.getName() + " pointing outside of " + tdest);
                        continue;
                    }

                    String dfn = tdest + "/" + filename;
                    FileNode fout = AppHelper.openFileSource(dfn);
                    // rout is the folder that must exist before writing: the entry itself for a
                    // directory entry, its parent for a file entry.
                    FileHandle rout = ze.isDirectory() ? fout.getAbsoluteFile() : fout.getParentFile();
                    // If the folder is missing and plain mkdirs fails, lib3c_root.mkdirs is tried;
                    // for non-external targets the folder then gets chmod 777 and the SELinux flag
                    // is computed if not yet cached.
                    if (!rout.canRead() && !((FileNode) rout).mkdirs()) {
                        lib3c_root.mkdirs(rout.getPath());
                        if (!isExternal) {
                            lib3c_root.chmod("777", rout.getPath(), true, false);
                            isSelinuxEnforcing();
                        }
                    }
                    // External destinations need nothing more here. Otherwise a plain file
                    // standing where the folder should be is deleted and replaced by a folder, a
                    // missing one is made with lib3c_root.mkdirs, and the folder is chmodded 777.
                    if (ze.isDirectory()) {
                        if (!isExternal) {
                            if (fout.canRead()) {
                                if (!fout.isDirectory()) {
                                    new File(fout.getPath()).delete();
                                    fout.mkdirs();
                                }
                            } else
                                lib3c_root.mkdirs(dfn);
                            if (!isExternal)
                                lib3c_root.chmod("777", dfn, lib3c_root.rootAvailable, false);
                        }
                    } else {
                        if (ze.getSize() != 0) {
                            long compressedSize = ze.getCompressedSize();
                            long originalSize = ze.getSize();
                        }
                        // The entry is written straight to dfn when AppHelper can open an output
                        // stream. If that returns null or throws, it goes to a temporary file from
                        // getCacheFileFor, which is then copied to dfn with lib3c_root.copy and
                        // deleted.
                        FileHandle ofile;
                        OutputStream fileStream = null;
                        try {
                            fileStream = AppHelper.openFileSource(dfn).openOutputStream();
                            if (fileStream != null)
                                out = new BufferedOutputStream(fileStream, 1048576);
                            else
                                out = null;
                        }
                        catch (Exception e) {
                            out = null;
                        }
                        if (out == null) {
                            ofile = getCacheFileFor(context, fout, fout);
                            out = new BufferedOutputStream(new FileOutputStream(ofile.getPath()), 1048576);
                        }
                        else
                            ofile = null;
                        int n;
                        byte[] buf = new byte[1048576];
                        while ((n = zin.read(buf, 0, 1048576)) > 0) {
                            out.write(buf, 0, n);
                        }
                        zin.closeEntry();
                        out.close();
                        if (ofile != null && ofile.canRead()) {
                            lib3c_root.copy(ofile.getPath(), dfn);
                            new File(ofile.getPath()).delete();
                        }
                        count++;
                    }
                }
                zin.close();
            } catch (Exception e) {
                Log.e("3c.files", "Failed to extract content", e);
                if (zin != null) {
                    try {
                        zin.close();
                    }
                    catch (IOException e1) {}
                }
                if (out != null) {
                    try {
                        out.close();
                    }
                    catch (IOException e2) {}
                }
                count = -1;
            }
        }
        else {
            Log.w("3c.files", "Skipping ZIP file " + zip + " which do not exists!?");
        }
        return count;
    }

    /**
     * Splits on both / and \\ and reports whether any segment is exactly .., so a/../b and a\..\b
     * match while a..b and ... do not.
     */
    private static boolean hasParentSegment(String name) {
        for (String part : name.split("[/\\\\]")) {
            if (part.equals("..")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only the direct children of parent, case-insensitively, and returns the first match
     * in listFiles order, or null when none matches.
     */
    public static DocumentFile findChild(DocumentFile parent, String name) {
        // search this level for direct match
        DocumentFile[] files = parent.listFiles();
        if (files != null) {
            for (DocumentFile child : files) {
                String childName = child.getName();
                if (childName != null && childName.equalsIgnoreCase(name)) {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * Returns the roots of volumes whose state is mounted or mounted_ro, as paths when inames is
     * false or as uuid names when true. Both forms list entries in the same order, which is why
     * findDocumentFile can pair the two arrays by index. Any exception is logged and the volumes
     * collected before it are returned.
     */
    @SuppressLint("NewApi")
    public static String[] getStoragePaths(Context context, boolean inames) {
        ArrayList<String> list = new ArrayList<>();

        try {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (sm != null) {
                Class<?> c = sm.getClass();
                StorageVolume[] vols;
                // API 28 and later expose getStorageVolumes publicly; older releases reach
                // getVolumeList by reflection.
                if (Build.VERSION.SDK_INT >= 28)
                    vols = sm.getStorageVolumes().toArray(new StorageVolume[0]);
                else{
                    Method getPathMethod;
                    getPathMethod = c.getDeclaredMethod("getVolumeList");
                    getPathMethod.setAccessible(true);
                    vols = (StorageVolume[]) getPathMethod.invoke(sm);
                }
                if (vols != null) {
                    Method getPathMethod = null;
                    Method getStateMethod = null;
                    Method getUuidMethod = null;
                    Method getDirectoryMethod = null;
                    for (StorageVolume vol : vols) {
                        String path;

                        if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.R)) {
                            if (getDirectoryMethod == null) {
                                getDirectoryMethod = vol.getClass().getDeclaredMethod("getDirectory");
                                getDirectoryMethod.setAccessible(true);
                            }
                            path = ((File)getDirectoryMethod.invoke(vol)).getPath();
                        }
                        else {
                            if (getPathMethod == null) {
                                getPathMethod = vol.getClass().getDeclaredMethod("getPath");
                                getPathMethod.setAccessible(true);
                            }
                            path = (String) getPathMethod.invoke(vol);
                        }

                        if (getStateMethod == null) {
                            getStateMethod = vol.getClass().getDeclaredMethod("getState");
                            getStateMethod.setAccessible(true);
                        }
                        if (getUuidMethod == null) {
                            getUuidMethod = vol.getClass().getDeclaredMethod("getUuid");
                            getUuidMethod.setAccessible(true);
                        }
                        String state = (String) getStateMethod.invoke(vol);
                        String uuid = (String) getUuidMethod.invoke(vol);

                        boolean rw = false;
                        boolean ro = false;
                        if ("mounted".equals(state)) {
                            rw = true;
                        }
                        else if ("mounted_ro".equals(state)) {
                            ro = true;
                        }

                        // A volume without a uuid is named primary if nothing has been listed yet
                        // and secondary otherwise, so several uuid-less volumes can share the name
                        // secondary.
                        if (uuid == null) {
                            if (list.size() == 0) // in fact vols[0] path is primary
                                uuid = "primary";
                            else
                                uuid = "secondary";
                        }
                        // pre Marshmallow
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            // Before Marshmallow a path such as /storage/emulated/0 is swapped for
                            // /storage/emulated/legacy when that folder exists; replace changes
                            // every /0 in the path.
                            if (path != null) {
                                File test = new File(path.replace("/0", "/legacy"));
                                if (test.exists() && test.isDirectory())
                                    path = test.getPath();
                            }
                        }
                        if (rw || ro) {
                            if (inames)
                                list.add(uuid);
                            else
                                list.add(path);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e("3c.lib", "Error retrieving storage list", e);
        }

        return list.toArray(new String[0]);
    }

    /**
     * Picks where a temporary copy of file can be written: inside <volume>/Android/data/<package>/
     * on the first listed volume whose root prefixes item's path, skipping paths that contain
     * 0000-0000, or else the app cache directory. Example: item /storage/emulated/0/Music/a.mp3
     * with name a.mp3 gives /storage/emulated/0/Android/data/<package>/a.mp3.
     */
    public static FileNode getCacheFileFor(Context context, FileHandle file, FileHandle item) {
        String name = file.getName();
        String [] list = getStoragePaths(context, false);
        // ensure out file is on same device
        for (String path : list) {
            if (item.getPath().startsWith(path) && ! item.getPath().contains("0000-0000")) {
                path = StringUtils2.builderOf(path, "/Android/data/").append(context.getPackageName()).append("/").append(name).toString();
                return AppHelper.openFileSource(path);
            }
            // pre Marshmallow
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && item.getPath().startsWith(path.replace("/0", "/legacy"))) {
                path = path.replace("/0", "/legacy") + "/Android/data/" + context.getPackageName() + "/" + name;
                return AppHelper.openFileSource(path);
            }
        }
        // only used if outside storage or missing root
        File cache = null;
        // Before Marshmallow the internal cache is used; later releases prefer the external cache
        // and use the internal one when it is unavailable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            cache = context.getCacheDir();
        else {
            cache = context.getExternalCacheDir();
            if (cache == null)
                cache = context.getCacheDir();
        }
        String path = cache.getPath() + "/" + name;
        Log.w("3c.lib", "Using temporary cache file "+path+" instead of "+file.getPath());
        return AppHelper.openFileSource(path);
    }

    public static Uri getFileUri(Context ctx, File file) {
        Uri fileUri = null;
        try {
            if (!file.getPath().endsWith("/")) {
                file = new File(file.getPath() + "/");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fileUri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
            }
            else
                fileUri = Uri.fromFile(file);
        }
        catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Error while creating file provider URI
                DocumentFile df = findDocumentFile(ctx, AppHelper.openFileSource(file.getPath()).getPath());
                if (df != null)
                    fileUri = df.getUri();
                else
                    Log.w("3c.lib", "Failed to get Uri using FileProvider or SAF for " + file.getPath(), e);
            }
            if (fileUri == null)
                fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * Method for checking if SELinux is enforcing or not.
     *
     * @return true if SELinux is enforcing security policy rules
     */
    public static boolean isSelinuxEnforcing() {
        // The flag is read once from /sys/fs/selinux/enforce: an unreadable file counts as not
        // enforcing, and any non-zero value counts as enforcing.
        if (selinuxEnforcing == null) {
            FileHandle f = AppHelper.openFileSource("/sys/fs/selinux/enforce");
            if (!f.canRead())
                selinuxEnforcing = false;
            else
                selinuxEnforcing = DrawableUtils.readInt(f.getPath()) != 0;
        }
        return selinuxEnforcing;
    }

    /**
     * Method to retrieve the real DocumentFile object corresponding to a path
     *
     * @param context An Android context
     * @param real the path we need a SAF document for
     * @return the DocumentFile object requested, or null if none/failure
     */
    @SuppressLint("NewApi")
    @Nullable
    public static DocumentFile findDocumentFile(@NonNull Context context, String real) {
        // Resolution order: reject null and excluded prefixes, skip paths under the external
        // cache, give up when no permission is persisted, then consult documentCache, and only
        // then walk a granted tree.
        if (real == null)
            return null;
        // No SAF or SU for files here
        if (real.startsWith("/dev/") || real.startsWith("/data/") || real.startsWith("/system/") || real.startsWith("/vendor/") || real.startsWith("content://"))
            return null;
        // Do not use SAF if path is inside cache
        File cache = context.getExternalCacheDir();
        if (cache != null && real.startsWith(cache.toString()))
            return null;

        // Determine which (if any) URI access we have requested
        List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
        if (permissions.size() == 0)
            return null;

        // check cache
        if (documentCache.containsKey(real)) {
            // A cached hit is returned only while its document still exists; a stale entry is
            // removed and this call returns null without searching again.
            DocumentFile ret = (DocumentFile) documentCache.get(real);
            if (ret != null && ret.exists())
                return ret;
            documentCache.remove(real);
            return null;
        }

        String[] roots = getStoragePaths(context, false);
        String[] names = getStoragePaths(context, true);
        // With no listed volume, the primary root is the app data path without Android/data. A
        // second external files directory, if any, becomes a second root:
        // /storage/ABCD-1234/Android/data/<package>/files gives root /storage/ABCD-1234 and name
        // ABCD-1234.
        if (roots.length == 0 || names.length == 0) {
            String root = StorageLocator.getAppDataPath(context);
            root = root.replace("Android/data", "");
            String ext = null;
            // Try to find out another SDCard
            File[] xfiles = context.getExternalFilesDirs("");
            if (xfiles.length > 1) {
                File f = xfiles[1];
                if (f != null) {
                    ext = f.getPath().replace("/"+context.getPackageName()+"/files", "");
                }
            }
            if (ext == null) {
                roots = new String[]{root};
                names = new String[]{"primary"};
            }
            else {
                roots = new String[2];
                names = new String[2];
                roots[0] = root; names[0] = "primary";
                roots[1] = ext.replace("/Android/data", "");
                names[1] = roots[1].replace("/storage/", "");
            }
        }

        String tree = "/tree/";
        String uri = "";
        String rel = "";
        // The first root that prefixes real fixes the tree marker and splits real in two. For
        // example, /storage/emulated/0/Download/x.txt under root /storage/emulated/0 named primary
        // gives tree /tree/primary%3A, uri Download/x.txt and rel /storage/emulated/0/. With no
        // matching root, tree stays /tree/ and uri stays empty.
        for (int i = 0; i < roots.length; i++) {
            String path = roots[i];
            if (real.startsWith(path)) {
                if (i >= 6) {
                    return null;
                }
                tree = tree + names[i] + "%3A"; // = colon
                uri = real.substring(path.length());
                rel = real.substring(0, path.length());
                if (uri.startsWith("/")) {
                    uri = uri.substring(1);
                    rel = rel + "/";
                }
                break;
            }
        }

        // Each persisted permission whose URI contains the tree marker is decoded to the folder it
        // grants within the volume. A grant of Download gives currentPath Download, and any uri
        // starting with it is walked from that tree's root document.
        for (UriPermission permission : permissions) {
            String uriPermission = permission.getUri().toString();

            int idx = uriPermission.indexOf(tree);
            if (idx != -1) {
                String uriPermissiontree = uriPermission.substring(idx + tree.length());
                String currentPath = URLDecoder.decode(uriPermissiontree);
                if (uri.startsWith(currentPath)) {
                    //We found permission for that file
                    DocumentFile treeDocumentFile = DocumentFile.fromTreeUri(context, permission.getUri());

                    // With currentPath Download and uri Download/x.txt, mainpath is Download,
                    // fullpath is /x.txt and base is /storage/emulated/0/Download.
                    String mainpath = uri.substring(0, currentPath.length());
                    String fullpath = uri.substring(currentPath.length());
                    String base = rel + mainpath;

                    DocumentFile docFile = treeDocumentFile;
                    // Loop as long as we didn't find the document, and there's another level to parse in our path
                    while (docFile != null && fullpath.length() > 0) {
                        // Each pass takes the next segment of fullpath as child; a leading slash
                        // gives position 0 and an empty child, which skips the lookup and only
                        // appends / to base.
                        int position = fullpath.indexOf("/");
                        String child;
                        if (position != -1)
                            child = fullpath.substring(0, position);
                        else
                            child = fullpath;

                        // Cached entries are reused by their joined real path; a stale cache entry
                        // sets docFile to null, which ends this walk.
                        if (documentCache.containsKey(FileFactory.joinPath(base, child))) {
                            docFile = (DocumentFile)documentCache.get(FileFactory.joinPath(base, child));
                            if (docFile == null || !docFile.exists()){
                                docFile = null;
                                documentCache.remove(FileFactory.joinPath(base, child));
                            }
                        }
                        else {
                            if (position != 0) {
                                DocumentFile childFile = findChild(docFile, child);
                                // A missing child ends the walk with docFile null, except when
                                // fullpath starts at a data folder. In that case the last
                                // primary%3A in the current document URI is rewritten to primary:
                                // and FileFactory.openFromUri is tried with the remaining path.
                                if (childFile != null ||
                                        (!fullpath.startsWith("data/") && !fullpath.equals("data"))) {
                                    docFile = childFile;
                                }
                                else {
                                    String dataUrl = docFile.getUri().toString();
                                    String sdcardUrl = "primary%3A";
                                    int index = dataUrl.lastIndexOf(sdcardUrl);
                                    if (index != -1) {
                                        String normalCase = "primary:";
                                        dataUrl = dataUrl.substring(0, index) + normalCase +
                                                dataUrl.substring(index + sdcardUrl.length());
                                    }
                                    FileHandle ztest = FileFactory.openFromUri(dataUrl, fullpath);
                                    // Only an existing document wrapped in a DocumentFileWrapper
                                    // is accepted; it is cached under real and returned at once.
                                    // Otherwise docFile keeps the current folder and the walk goes
                                    // on from it.
                                    if (ztest instanceof DocumentFileWrapper) {
                                        DocumentFile wrapped = ((DocumentFileWrapper) ztest).documentFile;
                                        if (wrapped.exists()) {
                                            documentCache.put(real, wrapped);
                                            return wrapped;
                                        }
                                    }
                                }
                                // Every folder or file reached is cached under its joined real
                                // path for later calls.
                                if (docFile != null) {
                                    documentCache.put(FileFactory.joinPath(base, child), docFile);
                                }
                            }
                        }

                        base = base + child + "/";
                        if (position != -1)
                            fullpath = fullpath.substring(position+1);
                        else
                            fullpath = "";
                    }
                    // A walk that reached the last segment caches and returns its result. A null
                    // result falls through to the next permission, and null is returned when none
                    // yields a document.
                    if (docFile != null) {
                        documentCache.put(real, docFile);
                        return docFile;
                    }
                }
            }
        }

        return null;
    }

}
