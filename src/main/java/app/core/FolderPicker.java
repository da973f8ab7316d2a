package app.core;

/**
 * Receives the folder a folder dialog made or picked (NewFolderClickListener).
 */
public interface FolderPicker {
    void onFolderChosen(FileHandle folder);
}
