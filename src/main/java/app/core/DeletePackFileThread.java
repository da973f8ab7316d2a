/*
 * Deletes one pack file on a background thread; the constructor starts the thread at once, and
 * runThread deletes the file whose path the activity's packFiles holds at index.
 */
package app.core;

import java.io.File;

import lib3c.notifications.activities.lib3c_download_packs;

/**
 * Background thread to delete a pack file
 *
 */
public final class DeletePackFileThread extends BackgroundThread {
  public final lib3c_download_packs downloadActivity;
  public final int index;

  public DeletePackFileThread(lib3c_download_packs activity, int idx) {
    this.downloadActivity = activity;
    this.index = idx;
    start();
  }


  @Override
  public final void runThread() {
    // Only the low 16 bits of index are used, so 65537 selects entry 1.
    String itemPath = downloadActivity.packFiles.get(index & 0xFFFF);
    if (itemPath != null) {
      (new File(itemPath)).delete();
    }
  }
}
