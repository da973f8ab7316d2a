/*
 * Static one-line wrappers around platform calls: showing a context menu at a point, opening zip
 * files or streams with an explicit charset, getting the ICU UTC zone, and looking up a package's
 * uid.
 */
package app.core;

import android.content.pm.PackageManager;
import android.icu.util.TimeZone;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Helpers wrapping platform API calls.
 */
public abstract class ContextMenuHelper {

    public static boolean showContextMenu(final View view) {
        // Anchors the menu at point 0,0 relative to the view; this overload needs API 24.
        return view.showContextMenu(0, 0);
    }

    public static ZipFile openZipFile(
            final String pathExtracted,
            final Charset charset) throws IOException {
        // The charset decodes entry names and comments, not the entry contents.
        return new ZipFile(pathExtracted, charset);
    }

    public static ZipInputStream openZipStream(
            final InputStream inputStream,
            final Charset charset) {
        return new ZipInputStream(inputStream, charset);
    }

    public static TimeZone getUtcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    public static int getPackageUid(
            final PackageManager packageManager,
            final String packageName) throws PackageManager.NameNotFoundException {
        // Passing 0 sets no lookup flags; a package that is not installed raises
        // NameNotFoundException.
        return packageManager.getPackageUid(packageName, 0);
    }
}
