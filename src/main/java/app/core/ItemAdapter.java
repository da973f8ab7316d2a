/*
 * Feeds a list view with rows for the owner dialog's files, copied at construction, so later
 * changes to the dialog's list do not show until a new adapter is built. The dialog is held
 * weakly; once it is collected, rows degrade to empty views. The first row may be relabelled as a
 * parent-directory entry.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import lib3c.ui.browse.ilib3c_ui_browse_listener;
import lib3c.ui.browse.widgets.lib3c_browse_item;

/**
 * Item adapter is an adapter for File Chooser dialog...
 */
public final class ItemAdapter extends BaseAdapter {
    public final ArrayList<FileHandle> items = new ArrayList<>();
    public final WeakReference<FileChooserDialog> owner;

    // Class constructor
    public ItemAdapter(FileChooserDialog owner) {
        this.owner = new WeakReference<>(owner);
        items.addAll(owner.files);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        FileChooserDialog dlg = owner.get();
        if (dlg == null) {
            if (convertView == null && parent != null) return new View(parent.getContext());
            return null;
        }

        View view;
        // Items are stored as FileHandle but each one must also be a FileNode, or this cast fails.
        FileNode item = (FileNode) items.get(position);
        int icon = item.getIconResource(false);
        String name = item.getName();

        // check if its parent dir
        if (position == 0) {
            FileHandle currentFile = dlg.currentDir;
            FileHandle parentFilename = item.getParentFile();
            // A first item whose parent is missing or differs from currentDir is shown as ".."
            // with the provider's icon; with currentDir /sdcard/a, an item /sdcard (parent /)
            // qualifies.
            if (parentFilename == null || parentFilename.getPath().compareTo(currentFile.getPath()) != 0) {
                name = "..";
                ilib3c_ui_browse_listener provider = dlg.iconProvider;
                icon = provider.getIcon(null);
            }
        }

        if (convertView == null) {
            view = new lib3c_browse_item(FileChooserDialog.getContext(dlg), icon, name);
        }
        else {
            view = convertView;
            // Recycled views are assumed to be lib3c_browse_item rows created by the branch above.
            lib3c_browse_item li = (lib3c_browse_item) view;
            li.setIcon(icon);
            li.setFileName(name);
        }
        view.setFocusable(false);
        view.setClickable(false);
        return view;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }
}
