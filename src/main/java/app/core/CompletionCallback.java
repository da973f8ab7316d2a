package app.core;

import java.io.OutputStream;
import java.util.ArrayList;

import lib3c.widgets.prefs.PreferenceDispatcher;

public final class CompletionCallback {
    public FileHandle root;
    public ArrayList<FileNode> files;
    public boolean checked;
    public boolean recursive;
    public ArrayList<FileEntry> entries;
    public ClickListener prefs;
    public OutputStream stream;
    public boolean expanded;
    public FileHandle current;

    public CompletionCallback(final FileHandle path,
                              final PreferenceDispatcher listener) {
        entries = new ArrayList<>();
        expanded = false;
        current = null;
        root = path;
        this.checked = false;
        this.recursive = false;
        this.prefs = listener;
        files = new ArrayList<>();
    }

    /**
     * Add a file node to the completion callback
     * @param file the file node to add
     */
    public final void addFile(final FileNode file) {
        files.add(file);
    }

    public final void addEntry(final FileHandle handle) {
        FileEntry entry = new FileEntry(null, handle);
        entries.add(entry);
    }

    public final void addEntries(final ArrayList<FileHandle> newEntries) {
        FileEntry entry;
        FileHandle handle;
        for (int i = 0, size = newEntries.size(); i < size; ++i) {
            handle = newEntries.get(i);
            entry = new FileEntry(null, handle);
            entries.add(entry);
        }
    }

    public CompletionCallback() {
    }
}
