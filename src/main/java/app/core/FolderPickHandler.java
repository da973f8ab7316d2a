package app.core;

import android.app.Activity;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.lang.ref.WeakReference;

/**
 * Receives the folder picked with ACTION_OPEN_DOCUMENT_TREE (request 10001, delivered by
 * DrawableUtils.handleActivityResult) and adds it to the favourites as a "URI:" entry.
 */
public final class FolderPickHandler extends BaseTask {
    public WeakReference<Activity> activity;
    public WeakReference<StringArrayPair> favs;
    public WeakReference<FavoritesAdapter> browser;

    @Override
    public void onResult(boolean result) {
    }

    @Override
    public void onResult(Object[] result, boolean granted) {
        FavoritesAdapter adapter = browser != null ? browser.get() : null;
        if (!granted || result == null || adapter == null) return;
        Uri uri = (Uri) result[0];
        String name = uri.getLastPathSegment();
        try {
            name = DocumentsContract.getTreeDocumentId(uri);
        } catch (Exception ignored) {
        }
        new FavoriteEditCallback(adapter, 1).onFavoriteEdited("", "URI:" + name, uri.toString());
    }
}
