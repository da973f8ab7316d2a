/*
 * Accepts a directory entry exactly when lib3c_widget_prefs.isImportableEntry accepts it.
 */
package app.core;

import java.io.File;
import java.io.FilenameFilter;

import lib3c.widgets.prefs.lib3c_widget_prefs;

public final class WidgetPrefsFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
        return lib3c_widget_prefs.isImportableEntry(dir, name);
    }
}
