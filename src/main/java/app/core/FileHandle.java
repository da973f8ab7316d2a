/*
 * Abstraction over a file location that can list, inspect, open, rename and copy it, and expose
 * its path, root, storage volume and Uri. Two methods have defaults: getUri delegates to toUri,
 * and delete removes the java.io.File built from getPath.
 */
package app.core;

import android.net.Uri;

import java.io.InputStream;
import java.io.OutputStream;

public interface FileHandle {
    FileHandle getAbsoluteFile();

    FileHandle[] listFiles();

    String getAbsolutePath();

    boolean canRead();

    boolean canWrite();

    boolean exists();

    long length();

    FileHandle getParentFile();

    boolean mkdirs(boolean withRoot);

    String getRootPath();

    StorageVolume2 getStorage();

    void getType();

    String getPath();

    InputStream openInputStream();

    OutputStream openOutputStream();

    boolean renameTo(FileHandle dest);

    String getParentPath();

    String getName();

    Uri toUri();

    String getExtension();

    boolean copyTo(FileHandle dest);

    boolean isValid();

    default Uri getUri() {
        return toUri();
    }

    /**
     * Goes straight to the local filesystem through getPath, so no implementation-specific
     * handling applies.
     */
    default boolean delete() {
        return new java.io.File(getPath()).delete();
    }
}
