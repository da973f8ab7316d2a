/*
 * Handles a button press in a new-folder dialog. It joins the parent node's path, a slash and the
 * typed name, then opens that path with AppHelper.openFileSource. It dismisses the dialog in both
 * outcomes before reporting to FolderPicker.onFolderChosen.
 */
package app.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import lib3c.ui.widgets.lib3c_edit_text;

final public class NewFolderClickListener implements DialogInterface.OnClickListener {
    public final FolderPicker owner;
    public final EditText nameInput;
    public final AlertDialog dialog;
    public final FileHandle parent;

    public NewFolderClickListener(FolderPicker owner, FileHandle parent, lib3c_edit_text nameInput, AlertDialog dialog) {
        this.owner = owner;
        this.parent = parent;
        this.nameInput = nameInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dlg, int button) {
        FolderPicker task = owner;
        // getClass() throws NullPointerException if owner is null, before any path is built.
        task.getClass();
        FileHandle file;
        StringBuilder builder = new StringBuilder();
        // parent must be a FileNode, or this cast throws ClassCastException.
        FileNode node = (FileNode) parent;
        FileHandle handle = node.getFile();
        file = AppHelper.openFileSource(builder.append(handle != null ? handle.getPath() : null).append("/").append(nameInput.getText()).toString());
        Dialog d = dialog;
        // A readable path is reported as null and the listener returns, so onFolderChosen
        // runs only once.
        if (file.canRead()) {
            d.dismiss();
            task.onFolderChosen(null);
            return;
        }
        d.dismiss();
        task.onFolderChosen(file);
    }
}
