/*
 * Callbacks for a file browser: selection, cancellation and an icon resource per file.
 */
package lib3c.ui.browse;

import app.core.FileHandle;

public interface ilib3c_ui_browse_listener {
    void onSelected(FileHandle selected_file);
    void onCancelled();
    int getIcon(FileHandle file);
}
