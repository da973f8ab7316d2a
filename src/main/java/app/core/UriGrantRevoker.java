/*
 * On approval, removes the location at position from the adapter's parallel name and URI arrays.
 * If persistable is set, it first releases the persisted read and write grant for that URI. It
 * then refreshes the adapter and creates a ServiceTask with the removed name. Declining changes
 * nothing.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Confirmation callback that removes a stored location and, if requested, its persisted URI grant
 */
public final class UriGrantRevoker implements ResultCallback6 {
    public final int  position;
    public final FavoritesAdapter browser;
    public final boolean persistable;

    public UriGrantRevoker(FavoritesAdapter browser, int position, boolean persistable) {
        this.browser = browser;
        this.position = position;
        this.persistable = persistable;
    }

    @Override
    public void onResult(boolean approved) {
        if (approved) {
            StringArrayPair values = browser.favorites;

            String name = values.left[position];
            String uri = values.right[position];
            if (persistable) {
                // remove grant to the URI
                try {
                    // A failed release, such as for a URI that holds no persisted grant, is logged
                    // and ignored, so the entry is still removed.
                    browser.activity.getContentResolver().releasePersistableUriPermission(Uri.parse(uri), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                catch (Throwable ex) {
                    Log.e("3c.ui.browse", "Failed to remove grant for " + uri);
                }
            }
            // remove the entry from both lists
            int count = values.left.length - 1;
            // Entries after position shift down by one: with four entries and position 1, the new
            // arrays hold old items 0, 2 and 3. position must be a valid index into both arrays.
            String[] left = new String[count];
            String[] right = new String[count];
            for (int i = 0; i < count; i++) {
                if (i >= position) {
                    left[i] = values.left[i + 1];
                    right[i] = values.right[i + 1];
                }
                else {
                    left[i] = values.left[i];
                    right[i] = values.right[i];
                }
            }
            values.left = left;
            values.right = right;
            browser.notifyDataSetChanged();

            new ServiceTask(3, browser, name);
        }
    }
}
