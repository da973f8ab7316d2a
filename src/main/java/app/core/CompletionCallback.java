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
    public PreferenceDispatcher prefs;
    public OutputStream stream;
    public boolean expanded;
    public FileHandle current;
    public ArrayList<FileHandle> sources = new ArrayList<>();
    public ArrayList<FileHandle> exclusions = new ArrayList<>();
    public DocumentFileWrapper targetDocument;
    public boolean append;
    public boolean overwrite;
    public boolean cancelled;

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

    /**
     * Add a file or folder to archive
     */
    public final void add(final FileHandle source) {
        sources.add(source);
    }

    /**
     * Leave a file or folder out of the archive
     */
    public final void exclude(final FileHandle excluded) {
        exclusions.add(excluded);
    }

    public CompletionCallback() {
    }
}
