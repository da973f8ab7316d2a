/*
 * Extends the support FileProvider so content URIs are mapped to file paths and served through the
 * app's own file layer. Each entry point first turns the URI path into a file path with
 * resolvePath, then opens the file through AppHelper. query builds a one-row cursor, and the open
 * methods stream the file into a pipe on a background copy thread and hand back the read end. When
 * the path is null, each call falls back to the FileProvider behaviour.
 */
package lib3c.files;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.core.StreamCopyThread;
import app.core.AppHelper;
import app.core.FileHandle;
import app.core.MultiAdapter;
import app.core.FileNode;

import java.io.FileNotFoundException;
import java.io.IOException;

public class file_provider extends FileProvider {
    public static final int NO_FLAGS = 0;

    /**
     * Replaces two escapes, strips the root marker, maps the all-files prefix to the sdcard, and
     * adds a leading slash when the result is neither absolute nor holds a ":/" part. For example
     * "/all_files/Download/a.txt" becomes "/sdcard/Download/a.txt", and "/root_files/data/x"
     * becomes "data/x" and then "/data/x".
     */
    public static String resolvePath(Uri uri) {
        String path = uri.getPath();
        if (path != null) {
            path = path.replace("%2A", ":");
            path = path.replace("%2F", "/");
            if (path.contains("/root_files/"))
                path = path.replace("/root_files/", "");

            if (path.startsWith("/all_files/")) {
                path = path.replace("/all_files/", "/sdcard/");
            }

            if (!path.startsWith("/") && !path.contains(":/")) {
                path = "/" + path;
            }
        }
        return path;
    }

    /**
     * Truncating copy; length must not exceed the source length, or arraycopy throws.
     */
    public static String[] copyOf(String[] source, int length) {
        String[] result = new String[length];
        System.arraycopy(source, 0, result, 0, length);
        return result;
    }

    public static Object[] copyOf(Object[] source, int length) {
        Object[] result = new Object[length];
        System.arraycopy(source, 0, result, 0, length);
        return result;
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openFile(uri, mode, null);
    }

    @Override
    public final AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        return openAssetFile(uri, mode, null);
    }

    @Override
    public final Cursor query(Uri uri, String[] projectionArray, String selection, String[] selectionArgs, String sortOrder) {
        String path = resolvePath(uri);

        if (path != null) {
            FileHandle file = AppHelper.openFileSource(path);

            String[] projection = projectionArray;
            if (projection == null) {
                projection = new String[]{
                        OpenableColumns.DISPLAY_NAME,
                        OpenableColumns.SIZE
                };
            } else {
                for (String col : projection) {
                }
            }

            // Arrays are sized for every requested column, but unsupported names are skipped, so i
            // counts only the columns actually filled.
            String[] cols = new String[projection.length];
            Object[] values = new Object[projection.length];
            int i = 0;
            // Supported columns are display name, size and the data column, which receives the URI
            // string rather than a file path.
            for (String col : projection) {
                if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                    cols[i] = OpenableColumns.DISPLAY_NAME;
                    values[i++] = file.getName();
                } else if (OpenableColumns.SIZE.equals(col)) {
                    cols[i] = OpenableColumns.SIZE;
                    values[i++] = file.length();
                } else if (MediaStore.MediaColumns.DATA.equals(col)) {
                    cols[i] = MediaStore.MediaColumns.DATA;
                    values[i++] = uri.toString();
                }
            }
            // Trims to the i filled entries so the cursor gets no null column names; asking for
            // the name plus an unknown column yields one column.
            cols = copyOf(cols, i);
            values = copyOf(values, i);

            // A single row describing the one resolved file.
            final MatrixCursor cursor = new MatrixCursor(cols, 1);
            cursor.addRow(values);
            return cursor;
        }

        return super.query(uri, projectionArray, selection, selectionArgs, sortOrder);
    }

    @Override
    public final String getType(Uri uri) {
        String path = resolvePath(uri);

        if (path != null) {
            FileNode file = AppHelper.openFileSource(path);
            // Returns whatever extension the file node reports for this path.
            return file.getExtension();
        }

        return super.getType(uri);
    }

    @Override
    public final String getTypeAnonymous(Uri uri) {
        // Anonymous callers get the same answer as ordinary ones.
        return getType(uri);
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        String path = resolvePath(uri);

        if (path != null) {
            FileNode file = AppHelper.openFileSource(path);

            try {
                MultiAdapter listener = new MultiAdapter(28);
                // The read end goes back to the caller and the write end to the copy thread; its
                // auto-close stream closes the pipe when writing ends, so the reader sees end of
                // file.
                ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
                ParcelFileDescriptor fileReader = pipe[0];
                ParcelFileDescriptor fileWriter = pipe[1];
                StreamCopyThread transferThread = new StreamCopyThread(file, new ParcelFileDescriptor.AutoCloseOutputStream(fileWriter), signal, listener);

                // The thread starts before the reader is returned, so copying runs while the
                // caller reads.
                transferThread.start();
                return fileReader;
            } catch (IOException e) {
                // If the pipe cannot be created, control falls through to the FileProvider open.
                Log.e("app.files", "file_provider.openFile Failed to send through input stream", e);
            }
        }

        // Reached only when the path is null or the pipe could not be created.
        return super.openFile(uri, mode);
    }

    @Override
    public final AssetFileDescriptor openAssetFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        String path = resolvePath(uri);

        if (path != null) {
            FileNode file = AppHelper.openFileSource(path);

            try {
                MultiAdapter listener = new MultiAdapter(27);
                // The length is read up front so the asset descriptor can report the full size,
                // starting at offset 0.
                long length = file.length();
                ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
                ParcelFileDescriptor fileReader = pipe[0];
                ParcelFileDescriptor fileWriter = pipe[1];
                StreamCopyThread transferThread = new StreamCopyThread(file, new ParcelFileDescriptor.AutoCloseOutputStream(fileWriter), signal, listener);

                transferThread.start();
                return new AssetFileDescriptor(fileReader, 0, length);
            } catch (IOException e) {
                Log.e("app.files", "file_provider.openAssetFile Failed to send through input stream", e);
            }
        }

        return super.openAssetFile(uri, mode);
    }
}
