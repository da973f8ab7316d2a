package app.core;

import lib3c.ui.browse.ilib3c_ui_browse_listener;

/** Base browse listener supplying the icon of each file. */
public abstract class BrowseListenerBase implements ilib3c_ui_browse_listener {
    @Override
    public final int getIcon(FileHandle file) {
        // default icon when there is no file
        int resId = 2131231558;
        FileNode f = (FileNode)file;
        if (f == null)
            return resId;
        resId = f.getIconResource(false);

        return resId;
    }

    @Override
    public void onCancelled() {
    }
}
