package app.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Locations on the shared storage: its root, and the folder that holds the apps' own data
 * folders (Android/data).
 */
public final class StorageLocator {
    public static File getStorageRoot(Context context) {
        return Environment.getExternalStorageDirectory();
    }

    public static File getExternalStorage(Context context) {
        return getStorageRoot(context);
    }

    public static File getDefaultLocation(Context context) {
        return getStorageRoot(context);
    }

    public static String getAppDataPath(Context context) {
        return getStorageDirectory(context);
    }

    public static String getStorageDirectory(Context context) {
        File own = context.getExternalFilesDir(null);
        if (own != null && own.getParentFile() != null && own.getParentFile().getParentFile() != null) {
            // <root>/Android/data/<package>/files
            return own.getParentFile().getParentFile().getPath();
        }
        return getStorageRoot(context).getPath() + "/Android/data";
    }
}
