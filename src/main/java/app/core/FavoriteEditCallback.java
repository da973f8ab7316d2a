package app.core;

import java.util.Arrays;

/**
 * Takes the favourite the editor dialog returns: mode 0 replaces the edited entry, mode 1 adds a
 * new one. The list shown by the browser and the favourites store are both updated.
 */
public final class FavoriteEditCallback {
    public final FavoritesAdapter browser;
    public final int mode;

    public FavoriteEditCallback(FavoritesAdapter browser, int mode) {
        this.browser = browser;
        this.mode = mode;
    }

    public void onFavoriteEdited(String oldName, String name, String path) {
        StringArrayPair favs = browser.favorites;
        FavoritesStore store = new FavoritesStore(browser.activity);
        int pos = mode == 0 ? Arrays.asList(favs.left).indexOf(oldName) : -1;
        if (pos == -1) {
            pos = favs.left.length;
            favs.left = Arrays.copyOf(favs.left, pos + 1);
            favs.right = Arrays.copyOf(favs.right, pos + 1);
        } else if (!oldName.equals(name)) {
            store.removeFavorite(oldName);
        }
        favs.left[pos] = name;
        favs.right[pos] = path;
        store.addFavorite(name, path);
        store.close();
        browser.notifyDataSetChanged();
    }
}
