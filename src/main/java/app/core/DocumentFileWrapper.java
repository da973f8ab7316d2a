/*
 * Wraps a Storage Access Framework DocumentFile as a FileNode, so listing, reading, writing,
 * creating, renaming and deleting all go through the document provider. A wrapper comes from a
 * DocumentFile, from another FileHandle's path, or from a content URI string. The string
 * constructor normalizes that URI and, on Android 10 and later, resolves it segment by segment
 * from its tree root. Names, lengths and display paths are cached in fields and filled lazily.
 * Parent lookup may rebuild a parent from the URI text, and display paths walk those parents up to
 * the root. Most methods return null, false, 0 or an empty array when no document was resolved.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import lib3c.lib3c_root;

/**
 * FileHandle implementation backed by Storage Access Framework documents.
 */
public final class DocumentFileWrapper extends FileNode {
    /**
     * Null when resolution failed; isValid reports this, and the provider-backed methods check it
     * before use.
     */
    public DocumentFile documentFile;
    /**
     * Cached display name. It can be set before the provider knows a name, as for a document that
     * does not exist yet, and getName prefers it over the provider's name.
     */
    public String documentName;

    /**
     * Reads the name from the provider once, at construction.
     */
    public DocumentFileWrapper(final DocumentFile file) {
        documentFile = file;
        documentName = file.getName();
    }

    /**
     * Looks the handle's path up through FileUtils and leaves documentName null, so getName falls
     * back to the DocumentFile's name. A null handle gives an invalid wrapper.
     */
    public DocumentFileWrapper(final FileHandle file) {
        Context context = lib3c_root.l();
        HashMap cache = FileUtils.documentCache;
        documentFile = (file == null) ? null : FileUtils.findDocumentFile(context, file.getPath());
    }

    public DocumentFileWrapper(final String _path) {
        String path = _path;
        // Start of the segment to re-encode: just past the last '%' or just past "/document/",
        // whichever is later. Values of 10 or less, as when neither is present, skip the
        // re-encoding below.
        int ix = Math.max(
                path.lastIndexOf('%') + 1,
                path.indexOf("/document/") + 10);

        if (ix > 10) {
            String right = path.substring(ix);
            try {
                // Spaces become "%20" first, so the encoder turns them into "%2520", which the
                // next line restores; other reserved characters, '/' included, are
                // percent-encoded. Example: "3ADownload/a b" becomes "3ADownload%2Fa%20b".
                right = URLEncoder.encode(right.replace(" ", "%20"), "UTF-8");
                right = right.replace("%2520", "%20");
            }
            catch (UnsupportedEncodingException ex) {
                // Keep the segment as it is
            }
            path = path.substring(0, ix) + right;
        }
        // A trailing '/' and then a trailing "%2F" are dropped so that the name lookups below,
        // which cut at the last "%2F", land on the last real segment.
        if (path.lastIndexOf('/') == path.length() - 1) {
            path = path.substring(0, path.length() - 1);
        }

        // Drop a trailing encoded separator
        ix = path.lastIndexOf("%2F");
        if (ix == path.length() - 3) {
            path = path.substring(0, path.length() - 3);
        }

        try {
            documentFile = DocumentFile.fromTreeUri(lib3c_root.l(), Uri.parse(path));

            if (documentFile != null) {
                // The name is the text after the last "%2F", or after "%3A" when there is no
                // encoded '/'. Either way ix stays at that cut for the segment walk below.
                if (documentFile.getName() == null) {
                    // Derive the name from the URI when the document has none
                    ix = path.lastIndexOf("%2F");
                    if (ix == -1) {
                        ix = path.lastIndexOf("%3A");
                    }
                    if (ix != -1)
                        documentName = path.substring(ix + 3);
                }
                // Resolve the remaining path segment by segment from the tree root
                if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.Q) && ix != -1 && !path.substring(0, ix - 10).contains("%3A") && path.substring(ix).contains("%2F")) {
                    // Reached only on Android 10 or later, when an encoded '/' sits at ix and no
                    // "%3A" occurs in the text ending ten characters before ix. The display path
                    // is the URI up to ix with the rest decoded.
                    String fixedPath = path.substring(0, ix);
                    fixedPath += decodeUriPart(path.substring(ix));
                    displayPath = fixedPath;
                    // The walk starts at the tree named by everything before the first "%2F"; the
                    // rest is decoded and split on '/' into child names.
                    String uriBase = path.substring(0, path.indexOf("%2F"));
                    String uriExtra = path.substring(path.indexOf("%2F") + 3);
                    DocumentFile currentFile = DocumentFile.fromTreeUri(lib3c_root.l(), Uri.parse(uriBase));
                    final String[] segments = decodeUriPart(uriExtra).split("/");
                    // Each existing child becomes the next step. Example: with segments "Download"
                    // and "new.txt", where only Download exists, the last step builds a tree URI
                    // ending in "%2Fnew.txt" named "new.txt", so a file not yet created can still
                    // be addressed. A missing segment anywhere else, or a lone missing segment,
                    // ends the walk with null.
                    for (int index = 0, length = segments.length; index < length; index++) {
                        final String segment = segments[index];
                        DocumentFile nextFile = null;
                        if (currentFile != null)
                            nextFile = FileUtils.findChild(currentFile, segment);
                        if (nextFile != null) {
                            currentFile = nextFile;
                        } else if (length != 1 && index == length - 1) {
                            currentFile = DocumentFile.fromTreeUri(lib3c_root.l(), Uri.parse(currentFile.getUri() + "%2F" + segment));
                            documentName = segment;
                            break;
                        } else {
                            currentFile = null;
                            break;
                        }
                    }
                    // Only a completed walk replaces the document; a failed one keeps the tree
                    // document from the first lookup.
                    if (currentFile != null) {
                        if (currentFile.getName() == null) {
                            ix = path.lastIndexOf("%2F");
                            if (ix == -1)
                                ix = path.lastIndexOf("%3A");
                            if (ix != -1) {
                                documentName = path.substring(ix + 3);
                            }
                        }
                        documentFile = currentFile;
                    }
                }
            }

            if (documentFile == null) {
                Log.e("3c.files", "Failed to create document from " + path);
            }
        }
        catch (Exception e) {
            try {
                // Any exception above falls back to a single-document URI parsed from the
                // original, unnormalized string; if that also fails, documentFile is left as it
                // was.
                documentFile = DocumentFile.fromSingleUri(lib3c_root.l(), Uri.parse(_path));
            }
            catch (Exception e1) {
                Log.e("3c.files", "Cannot create single document ".concat(_path));
            }
        }
    }
    
    /**
     * Decodes percent escapes as UTF-8, which also turns '+' into a space; the fallback only
     * restores "%2F" to '/'. A malformed escape throws IllegalArgumentException, which is not
     * caught here.
     */
    public static String decodeUriPart(String p)   {
        String r;
        try  {
            r = URLDecoder.decode(p, "UTF-8");
        } catch (UnsupportedEncodingException e)   {
            r = p.replace("%2F", "/");
        }
        return r;
    }

    /**
     * Uses the provider's parent when there is one. Otherwise it cuts the document URI at its last
     * "%2F" or "%3A", stores the text after the cut as this wrapper's documentName, and builds the
     * parent from the text before it. Example: ".../document/primary%3ADownload%2Fa.txt" gives
     * name "a.txt" and parent ".../document/primary%3ADownload". That one's parent,
     * ".../document/primary%3A", is returned only if it exists. A null result ends the upward walk
     * in getDisplayPath.
     */
    @Override
    public FileHandle getParentWrapper() {
        // If the document has a parent, return it
        if (documentFile != null) {
            DocumentFile parent = documentFile.getParentFile();
            if (parent != null) {
                return new DocumentFileWrapper(parent);
            }

            // Otherwise derive the parent from the document URI
            String uri = documentFile.getUri().toString();
            int ix = uri.indexOf("/document/");
            if (ix != -1 && uri.length() > ix + 10) {
                ix = uri.lastIndexOf("%2F");
                if (ix == -1)
                    ix = uri.lastIndexOf("%3A");
                if (ix > 2 && ix < uri.length()) {
                    documentName = uri.substring(ix + 3);
                    String parentUri = uri.substring(0, ix);
                    DocumentFileWrapper ch = new DocumentFileWrapper(parentUri);
                    if (!ch.existsDocument() && parentUri.endsWith("%3A"))
                        return null;
                    return ch;
                }
            }
        }
        return null;
    }

    /**
     * Fills cachedPath from getDisplayPath on the first call and returns the stored value
     * afterwards.
     */
    @Override
    public String getCachedPath() {
        if (cachedPath == null) {
            cachedPath = getDisplayPath();
        }
        return cachedPath;
    }

    /**
     * Computed once and kept in displayPath, which the string constructor may already have set.
     * The part after "/document/" is decoded, and an empty string stands for no document.
     */
    @Override
    public String getDisplayPath() {
        if (displayPath == null) {
            if (documentFile != null) {
                String path = documentFile.getUri().toString();
                int ix = path.indexOf("/document/") + 10;
                if (ix > 10)
                    path = path.substring(0, ix) + decodeUriPart(path.substring(ix));

                // On Android 10 or later, for URIs with no "%3A" before "/document/", the path is
                // rebuilt from names gathered by walking parents up to the root. Each
                // getParentWrapper call on the way may also set that node's documentName.
                if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.Q) && ix > 10 && !path.substring(0, ix - 10).contains("%3A")) {
                    // build the tree path up to the root
                    String rootUri = null;
                    ArrayList<String> treeNames = new ArrayList<>();
                    DocumentFileWrapper fileNode = this;
                    while (true) {
                        fileNode = (DocumentFileWrapper) fileNode.getParentWrapper();
                        if (fileNode == null)
                            break;
                        treeNames.add(0, fileNode.getName());
                        rootUri = fileNode.getUriValue().toString();
                    }

                    // If we have any parent and the name is not already in there
                    if (!treeNames.isEmpty() && !path.substring(ix).contains("/")) {
                        // The root URI already holds the first parent name
                        treeNames.remove(0);
                        // Example: parents Root and Docs above "a.txt" give Root's URI followed by
                        // "/Docs/a.txt". The rebuild happens only when the decoded document part
                        // has no '/' yet.
                        path = rootUri + "/";
                        for (String s : treeNames) {
                            path += s + "/";
                        }
                        // Finally, append the child
                        path += getName();
                    }
                }
                displayPath = path;
            }
            else {
                displayPath = "";
            }
        }
        return displayPath;
    }

    /**
     * Returns the display path after "/document/", or the whole path when that marker is absent;
     * listChildren checks its end against "primary:Android".
     */
    @Override
    public String getRelativePath() {
        String path = getDisplayPath();
        int ix = path.indexOf("/document/") + 10;
        if (ix > 10)
            path = path.substring(ix);
        return path;
    }

    /**
     * Prefers the cached documentName, then the provider's name, which it stores; returns null
     * when neither is known.
     */
    @Override
    public String getName() {
        if (documentName != null)
            return documentName;
        if (documentFile != null) {
            if (documentFile.getName() != null) {
                documentName = documentFile.getName();
                return documentName;
            }
        }
        return documentName;
    }

    @Override
    public String guessMimeType() {
        return super.guessMimeType();
    }

    /**
     * Type codes are 2 for a directory, 3 for a file and 1 for anything else. With no document,
     * type keeps its previous value.
     */
    @Override
    public void getType() {
        if (documentFile != null) {
            if (documentFile.isDirectory()) {
                type = 2;
            } else if (documentFile.isFile()) {
                type = 3;
            } else {
                type = 1;
            }
        }
    }

    /**
     * A value of -1 means not yet read. Once read, the length is served from the field without
     * asking the provider again. No document gives 0, which is not stored.
     */
    @Override
    public long length() {
        if (fileLength != -1)
            return fileLength;
        if (documentFile != null) {
            fileLength = documentFile.length();
            return fileLength;
        }
        return 0;
    }

    /**
     * Builds one wrapper per child and presets its name, type and, for files, length, so later
     * calls don't query the provider. Children without a name are skipped. Any exception,
     * including one from the added "data" entry, discards the whole listing and returns an empty
     * array.
     */
    @Override
    public FileHandle[] listChildren() {
        if (documentFile != null) {
            ArrayList<FileHandle> replacer = new ArrayList<>();
            try {
                for (DocumentFile doc : documentFile.listFiles()) {
                    String name = doc.getName();
                    if (name != null) {
                        DocumentFileWrapper child = new DocumentFileWrapper(doc);

                        doc.lastModified();
                        if (doc.isFile())
                            child.fileLength = doc.length();

                        child.documentName = name;

                        // Anything that is not a file is marked as a directory (2).
                        child.type = doc.isFile() ? 3 : 2;
                        replacer.add(child);
                    }
                }
                // Add a "data" entry under primary:Android
                if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.R) && getRelativePath().endsWith("primary:Android")) {
                    // On Android 11 or later, a folder whose relative path ends in
                    // "primary:Android" gets an extra "data" directory entry, created through
                    // FileFactory from this display path.
                    DocumentFileWrapper child = (DocumentFileWrapper) FileFactory.openFile(getDisplayPath(), "data");
                    child.type = 2;
                    child.documentName = "data";
                    replacer.add(child);
                }
                return replacer.toArray(new FileHandle[0]);
            }
            catch (Exception ex) {
                // Listing failed, fall through to an empty result
            }
        }
        return new FileHandle[0];
    }

    @Override
    public boolean isValid() {
        return documentFile != null;
    }

    @Override
    public boolean canWrite() {
        return documentFile != null && documentFile.canWrite();
    }

    @Override
    public boolean deleteDocument() {
        if (documentFile != null) {
            return documentFile.delete();
        }
        return false;
    }

    @Override
    public boolean existsDocument() {
        if (documentFile != null) {
            return documentFile.exists();
        }
        return false;
    }

    /**
     * When the document doesn't exist, it is first created in its parent with the guessed MIME
     * type, and the created document is adopted. A missing parent raises an exception that is
     * caught and logged, so the method returns null. The stream is then opened through the app's
     * ContentResolver.
     */
    @Override
    public OutputStream openOutputStream2() {
        try {
            if (!existsDocument()) {
                // Create the document in its parent before writing
                DocumentFileWrapper file = ((DocumentFileWrapper)getParentWrapper()).createChildFile(getName(), super.guessMimeType());
                if (file != null && file.documentFile != null) {
                    documentFile = file.documentFile;
                    documentName = file.documentName;
                } else {
                    Log.e("3c.lib", "Failed creating file document named " + file + " / NULL!");
                }
            }
            // If creation failed but a DocumentFile is still held, the stream is opened on its URI
            // anyway.
            if (documentFile != null) {
                return lib3c_root
                    .l()
                    .getContentResolver()
                    .openOutputStream(documentFile.getUri());
            }
        }
        catch (Exception e) {
            Log.e("3c.lib", "Error opening document output stream " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns null both when there is no document and when the resolver fails; each case is
     * logged.
     */
    @Override
    public InputStream openInputStream2() {
        try {
            if (documentFile != null) {
                return lib3c_root
                    .l()
                    .getContentResolver()
                    .openInputStream(documentFile.getUri());
            }
            Log.e("3c.lib", "No document for " + documentName + " in ???");
        }
        catch (Exception e) {
            Log.w("3c.lib", "Error opening document input stream " + documentFile.getUri() + " vs " + getDisplayPath(), e);
        }
        return null;
    }

    @Override
    public Uri getUriValue() {
        if (documentFile != null)
            return documentFile.getUri();
        return null;
    }

    /**
     * Creates this wrapper's folder inside its parent under the decoded name. If that fails, the
     * parent is created first by this same method, recursively up the tree, and creation is
     * retried. The recursion stops at a wrapper with no parent, which returns false.
     */
    @Override
    public boolean makeDirectories(boolean make) {
        if (documentFile != null) {
            final DocumentFileWrapper parent = (DocumentFileWrapper)getParentWrapper();
            DocumentFile folder = null;
            if (parent  != null) {
                if (parent.documentFile != null) {
                    final String name = decodeUriPart(getName());
                    folder = parent.documentFile.createDirectory(name);
                    if (folder != null) {
                        documentFile = folder;
                    }
                    if (folder == null && parent.makeDirectories(false)) {
                        folder = parent.documentFile.createDirectory(name);
                        if (folder != null) {
                            documentFile = folder;
                        }
                    }
                    // If the provider stored the folder under another name, it is renamed to the
                    // requested one. Returns true only when a folder was created here.
                    if (folder != null && !name.equals(folder.getName())) {
                        folder.renameTo(name);
                    }
                }
            }
            return folder != null;
        }
        return false;
    }

    /**
     * Creates a child document inside this one; returns null when there is no document or when the
     * provider creates nothing.
     */
    public DocumentFileWrapper createChildFile(String childName, String mimeType) {
        if (documentFile != null) {
            boolean defaultMimeType;
            // A null or empty MIME type falls back to text/plain. The new document is then renamed
            // to the decoded requested name, so its final name is the one asked for.
            if (mimeType != null && !mimeType.isEmpty()) {
                defaultMimeType = false;
            } else {
                // Fall back to a general mime type
                defaultMimeType = true;
                mimeType = "text/plain";
            }
            final DocumentFile newChild = documentFile.createFile(mimeType, decodeUriPart(childName));
            if (newChild != null) {
                // Keep the requested name when the mime type was defaulted
                if (defaultMimeType) {
                    newChild.renameTo(decodeUriPart(childName));
                }
                return new DocumentFileWrapper(newChild);
            }
        }
        return null;
    }

    /**
     * Returns the provider's MIME type when it has one, otherwise FileNode's.
     */
    @Override
    public String getMimeType() {
        if (documentFile != null) {
            String mime = documentFile.getType();
            if (mime != null)
                return mime;
        }
        return super.getMimeType();
    }

    /**
     * Renames only when the new name differs, and returns false for the same name. On success the
     * decoded name is cached and displayPath is cleared, so the next getDisplayPath rebuilds it.
     */
    @Override
    public boolean renameToWrapper(final FileHandle newName) {
        if (documentFile == null)
            return false;
        if (!getName().equals(newName.getName()) && documentFile.renameTo(decodeUriPart(newName.getName()))) {
            documentName = decodeUriPart(newName.getName());
            displayPath = null;
            return true;
        }
        return false;
    }


}
